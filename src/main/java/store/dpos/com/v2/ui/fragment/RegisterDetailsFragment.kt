/*
 * Handles the registration step that collects first and last name, email, phone number and
 * password, using the customer and flags that registerActivity holds. In update mode the fields
 * start with the customer's data and the email can't be edited. Social accounts hide the password
 * field, and a Facebook registration also hides the name and email fields and shows txtEnter
 * instead. Next passes the field texts to registerActivity.updateDetails, with the password run
 * through nullIfEmpty.
 */
package store.dpos.com.v2.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_register_details.*

import store.dpos.com.R
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.extension.nullIfEmpty
import store.dpos.com.v2.extension.removeSlash
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.util.CurrentLocationMgr

class RegisterDetailsFragment : BaseRegistrationFragment() {

    /**
     * These three values are captured once in onAttach and are not refreshed afterwards.
     */
    var customer: Customer? = null

    var isUpdate = false
    var isSocial = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_details, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        customer = registerActivity?.customer
        isUpdate = registerActivity?.isUpdate ?: false
        // With no customer, isSocial is false and the password field stays visible.
        isSocial = customer?.isSocialMediaAccount ?: false
    }

    override fun init() {

        if(isUpdate) {
            customer?.let {

                // removeSlash is applied to the names only; email and phone are set as stored.
                edtFirstName.setText(it.firstName?.removeSlash())
                edtLastName.setText(it.lastName?.removeSlash())
                edtEmail.setText(it.email)
                edtPhoneNumber.setText(it.phoneNumber)
            }
        }

        edtPassword.visibility = if (isSocial) View.GONE else View.VISIBLE
        // Email is editable only for a new registration.
        edtEmail.isEnabled = !isUpdate

        // The label is lets_go only in update mode without a Facebook registration; every other
        // combination shows next.
        btnNext.text = getString(if (isUpdate) { if(registerActivity?.isFbRegister == true) R.string.next else R.string.lets_go } else R.string.next)

        btnNext.setOnClickListener {
            registerActivity?.let {

                it.updateDetails(edtFirstName.text.toString(), edtLastName.text.toString(), edtEmail.text.toString(), edtPhoneNumber.text.toString(), edtPassword.text.toString().nullIfEmpty())
            }
        }

        // This runs after the visibility set above, so a Facebook registration hides the password
        // regardless of isSocial and leaves the phone number as the only visible field.
        if(registerActivity?.isFbRegister == true) {
            edtFirstName.visibility = View.GONE
            edtLastName.visibility = View.GONE
            edtEmail.visibility = View.GONE
            edtPassword.visibility = View.GONE
            txtEnter.visibility = View.VISIBLE
        }
    }

    //region Theme
    override fun updateTheme() {
        val mgr = CurrentLocationMgr
        mgr.setButtonTheme(btnNext)
        // txtEnter is themed only in the non-Svens branch.
        if (OOApplication.isSvens()) {
            mgr.setSvenEditTextTheme(edtFirstName)
            mgr.setSvenEditTextTheme(edtLastName)
            mgr.setSvenEditTextTheme(edtEmail)
            mgr.setSvenEditTextTheme(edtPhoneNumber)
            mgr.setSvenEditTextTheme(edtPassword)
        }else {
            mgr.setEditTextTheme(edtFirstName)
            mgr.setEditTextTheme(edtLastName)
            mgr.setEditTextTheme(edtEmail)
            mgr.setEditTextTheme(edtPhoneNumber)
            mgr.setEditTextTheme(edtPassword)
            mgr.setTextViewTheme(txtEnter)
        }

    }
    //endregion
}
