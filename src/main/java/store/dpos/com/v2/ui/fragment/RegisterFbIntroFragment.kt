/*
 * Shows the first step of the Facebook registration flow: a welcome header naming the user, and a
 * Next button. The name comes from the current Facebook Profile, or from registerActivity's
 * customer when there is no profile. Next advances to whatever step follows FB_INTRO.
 */
package store.dpos.com.v2.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.Profile

import kotlinx.android.synthetic.main.fragment_fb_intro.*

import store.dpos.com.R
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.util.CurrentLocationMgr

class RegisterFbIntroFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fb_intro, container, false)
    }

    override fun init() {

        val fbProfile = Profile.getCurrentProfile()

        if (fbProfile!= null) {
            // Example: a first name of Sam gives "Hi there Sam, Welcome to " followed by app_name.
            txtWelcomeHeader.text = String.format("Hi there %s, Welcome to " + getString(R.string.app_name), fbProfile.firstName)
        } else {

            val customer = registerActivity?.customer

            // If the customer or its first name is null, %s renders it as "null".
            txtWelcomeHeader.text = String.format("Hi there %s, Welcome to " + getString(R.string.app_name), customer?.firstName)
        }



        btnNext.setOnClickListener {
            registerActivity?.let {

                // The next step comes from RegistrationStep.FB_INTRO.nextStep(), so the order of
                // steps is decided there, not in this fragment.
                it.proceedToStep(RegistrationStep.FB_INTRO.nextStep())

            }
        }
    }

    //region Theme
    override fun updateTheme() {
        val mgr = CurrentLocationMgr
        mgr.setTextViewTheme(txtWelcomeHeader)
        mgr.setTextViewTheme(txtWelcomeSubHeader)
        mgr.setButtonTheme(btnNext)
    }
    //endregion
}
