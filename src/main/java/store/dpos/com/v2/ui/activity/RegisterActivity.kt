/*
 * Runs sign-up, Facebook sign-up and editing of the current customer as one fragment per
 * RegistrationStep inside registerContainer. Fragments write into the shared customer, and the
 * presenter checks each step before proceedToStep moves on. Saving sets the current customer and,
 * for a new sign-up, restarts the app at MainActivity.
 */
package store.dpos.com.v2.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.ui.fragment.RegisterAddressFragment
import store.dpos.com.v2.ui.fragment.RegisterDetailsFragment
import store.dpos.com.v2.ui.fragment.RegisterFbIntroFragment
import store.dpos.com.v2.ui.fragment.RegisterStoreFragment
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.RegisterContract
import store.dpos.com.v2.util.TempDataMgr

/**
 * Sign-up (or, with BDL_IS_UPDATE, editing the signed-in customer): one screen per RegistrationStep, each
 * checked by the presenter before the next; the saved customer then opens MainActivity.
 */
class RegisterActivity : BaseActivity(), HasSupportFragmentInjector, RegisterContract.View, HasPresenter {

    companion object {
        const val BDL_IS_UPDATE = "BDL_IS_UPDATE"
        const val BDL_IS_FB_REGISTER = "BDL_IS_FB_REGISTER"
    }

    @Inject lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>
    /**
     * Injected application-level context; the activity itself is not passed around through this
     * field.
     */
    @Inject lateinit var context: Context
    @Inject lateinit var presenter: RegisterContract.Presenter

    /** The customer being built; when updating, the signed-in one. */
    var customer: Customer? = null
    /**
     * Read from the intent in onCreate; together with isFbRegister it picks which steps run.
     */
    var isUpdate = false
    var isFbRegister = false

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        isUpdate = intent.getBooleanExtra(BDL_IS_UPDATE, false)
        isFbRegister = intent.getBooleanExtra(BDL_IS_FB_REGISTER, false)
        // When updating and no customer is current, customer stays null and proceedToStep does
        // nothing.
        customer = if (isUpdate) TempDataMgr.currentCustomer else Customer()
        init()
        // On recreation the fragment manager restores the current step, so the first step is shown
        // only on a fresh start.
        if (savedInstanceState == null) {
            proceedToStep(if (isFbRegister) RegistrationStep.FB_INTRO else RegistrationStep.UPDATE_DETAILS)
        }
    }

    override fun init() {
        presenter.attachView()
    }

    override fun updateTheme() {}

    override fun getPresenter(): BaseContract.Presenter = presenter

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    override fun proceedToStep(step: RegistrationStep) {
        // Without a customer no step is shown or saved.
        val customer = customer ?: return
        when (step) {
            RegistrationStep.FB_INTRO -> showStep(RegisterFbIntroFragment())
            RegistrationStep.UPDATE_DETAILS -> showStep(RegisterDetailsFragment())
            // Editing the details alone saves them ("Let's go"); a new customer's email must be free.
            RegistrationStep.UPDATE_ADDRESS -> when {
                isUpdate && !isFbRegister -> presenter.saveCustomer(customer, false)
                // A Facebook user who is updating moves on to the address step without an email
                // check.
                isUpdate -> showStep(RegisterAddressFragment())
                else -> presenter.validateEmail(customer.email ?: "") { showStep(RegisterAddressFragment()) }
            }
            RegistrationStep.SELECT_STORE -> showStep(RegisterStoreFragment())
            // Saving with true opens MainActivity afterwards.
            RegistrationStep.SAVE -> presenter.saveCustomer(customer, true)
        }
    }

    private fun showStep(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.registerContainer, fragment)
        // The first step is not put on the back stack, so Back from it leaves the activity; each
        // later step can be undone with Back.
        if (supportFragmentManager.findFragmentById(R.id.registerContainer) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Writes the form's values into the shared customer, where password may be null, then asks the
     * presenter to validate them as the details step.
     */
    fun updateDetails(firstName: String, lastName: String, email: String, phoneNumber: String, password: String?) {
        val customer = customer ?: return
        customer.firstName = firstName
        customer.lastName = lastName
        customer.email = email
        customer.phoneNumber = phoneNumber
        customer.password = password
        presenter.validateDetails(customer, isUpdate, RegistrationStep.UPDATE_DETAILS)
    }

    override fun finishSaving(customer: Customer, openMain: Boolean) {
        // Set before leaving, so the next screen sees the saved customer.
        TempDataMgr.currentCustomer = customer
        if (openMain) {
            startActivity(Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        // An update that does not open the main screen simply returns to the screen that launched
        // it.
        finish()
    }
}
