/*
 * Drives a multi-step customer registration or profile update. validateDetails checks the customer
 * against the current RegistrationStep, then either tells the view to move to the next step or
 * shows a string resource explaining the failure. validateEmail asks the customer service whether
 * an email is acceptable and runs the caller's action only when it is. saveCustomer picks one of
 * three requests (insert, full update, or update without address) and hands the saved customer
 * back to the view. Each request is tracked through addDisposable, and every view call uses a safe
 * call because detachView sets the view to null.
 */
package store.dpos.com.v2.ui.mvp.presenter

import android.content.Context
import android.util.Log

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v1.utils.FirebaseLoggingUtil
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.response.SaveCustomerResponse
import store.dpos.com.v2.extension.defaultSubscribeAndObserveWithLoader
import store.dpos.com.v2.extension.isValidAusPhoneNumber
import store.dpos.com.v2.extension.isValidEmail
import store.dpos.com.v2.extension.isValidPassword
import store.dpos.com.v2.extension.nullIfEmpty
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.ui.mvp.contract.RegisterContract

class RegisterPresenter @Inject constructor(
        var context: Context?,
        var view: RegisterContract.View?,
        val customerService: CustomerHttp) : RegisterContract.Presenter {

    override var disposables = CompositeDisposable()

    override fun detachView() {
        view = null
    }

    /**
     * The checks run in order, and the first one that fails sets the message; enter_all_fields
     * stays as the message when only an emptiness check fails. Any step other than the three
     * handled here always passes and advances.
     */
    override fun validateDetails(customer: Customer?, isUpdate: Boolean, step: RegistrationStep) {
        var isValid = true
        var errorMessageResource = R.string.enter_all_fields
        when (step) {
            RegistrationStep.UPDATE_DETAILS -> {
                // Because this compares with true, a null customer is not caught here; it fails
                // the next check instead and gets invalid_email.
                if (customer?.isBasicDetailsEmpty() == true) {
                    isValid = false
                } else if (customer?.email?.isValidEmail() != true){
                    isValid = false
                    errorMessageResource = R.string.invalid_email
                } else if (!isUpdate && customer.password?.isValidPassword() != true){
                    isValid = false
                    errorMessageResource = R.string.invalid_password
                } else if (isUpdate && (customer.password?.length ?: 0 > 0 && customer.password?.isValidPassword() != true)) {
                    isValid = false
                    errorMessageResource = R.string.invalid_password
                } else if (customer.phoneNumber?.isValidAusPhoneNumber() != true) {
                    isValid = false
                    errorMessageResource = R.string.invalid_phone_number
                }
            }
            RegistrationStep.UPDATE_ADDRESS -> {
                // Comparing with != false also rejects a null customer.
                if (customer?.isAddressDetailsEmpty() != false) {
                    isValid = false
                }
            }
            RegistrationStep.SELECT_STORE -> {
                // A null clientId becomes 0, so a missing or non-positive store id blocks this
                // step.
                if ((customer?.clientId ?: 0) <= 0) {
                    isValid = false
                }
            }
            else -> {
            }
        }
        if (isValid) {
            view?.proceedToStep(step.nextStep())
        } else {
            view?.showMessage(errorMessageResource)
        }
    }

    /**
     * A loader with checking_email is shown while the request runs. A null isSuccess counts as
     * rejection, and stream errors go to handleError.
     */
    override fun validateEmail(email: String, action: () -> Unit) {
        OOApplication.logToCrashlytics(TAG, "Validating email")
        val disposable = customerService.checkEmail(OOApplication.getAccountId(), email)
                .defaultSubscribeAndObserveWithLoader(view, R.string.checking_email)
                .subscribe(
                        { response ->
                            if (response.isSuccess ?: false) {
                                OOApplication.logToCrashlytics(TAG, "$email is valid")
                                action()
                            } else {
                                OOApplication.logToCrashlytics(TAG, "$email is invalid")
                                view?.showMessage("${response.message}")
                            }
                        }, { error ->
                    error.printStackTrace()
                    handleError(error, view)
                })
        addDisposable(disposable)
    }

    /**
     * customerId decides the request: for example, 0 means insert and 12 means update. Whether
     * saveAddress matters depends on this: it only chooses between the two update calls.
     */
    override fun saveCustomer(customer: Customer, saveAddress: Boolean) {
        OOApplication.logToCrashlytics(TAG, "Saving customer")
        val isUpdate = customer.customerId > 0
        Log.d("checkParams", "$isUpdate - $saveAddress")
        val insertCall : Observable<SaveCustomerResponse> = if (isUpdate) {
            OOApplication.logToCrashlytics(TAG, "Proceeding as update")
            if (saveAddress) {
                OOApplication.logToCrashlytics(TAG, "Address is saved")
                // The address, password, coordinates and postcode go through nullIfEmpty before
                // sending, and the email is not part of an update.
                customer.run { customerService.updateCustomer(accessToken, clientId, OOApplication.getAccountId(), firstName, lastName, phoneNumber,
                        deliveryUnitNumber?.nullIfEmpty(), deliveryStreetNumber?.nullIfEmpty(), deliveryStreet?.nullIfEmpty(), deliverySuburb?.nullIfEmpty(), password?.nullIfEmpty(),
                        lat?.nullIfEmpty(), lng?.nullIfEmpty(), postcode?.nullIfEmpty()) }
            } else {
                // create API call without address fields
                OOApplication.logToCrashlytics(TAG, "Address is not being saved")
                // Only the name, phone number and password are sent, so the stored address is left
                // out of this request.
                customer.run { customerService.updateCustomerWithoutAddress(accessToken, clientId, OOApplication.getAccountId(), firstName, lastName, phoneNumber, password?.nullIfEmpty()) }
            }
        } else {
            OOApplication.logToCrashlytics(TAG, "Proceeding as insert")
            // The email is forced non-null, so an insert with a null email throws before any
            // request is made.
            customer.run { customerService.insertCustomer(clientId, OOApplication.getAccountId(), email!!, firstName, lastName, phoneNumber,
                    deliveryUnitNumber?.nullIfEmpty(), deliveryStreetNumber?.nullIfEmpty(), deliveryStreet?.nullIfEmpty(), deliverySuburb?.nullIfEmpty(), password?.nullIfEmpty(),
                    lat?.nullIfEmpty(), lng?.nullIfEmpty(), postcode?.nullIfEmpty()) }
        }
        val disposable = insertCall
                .defaultSubscribeAndObserveWithLoader(view, R.string.saving_details)
                .subscribe(
                        { response ->
                            if (response.customer != null) {
                                // The server's customer gets the local social-media flag and email
                                // copied onto it, and it keeps the local access token when the
                                // server returns an empty one. This way the view receives these
                                // fields filled in.
                                response.customer.isSocialMediaAccount = customer.isSocialMediaAccount
                                response.customer.email = customer.email
                                if (response.customer.accessToken.isEmpty()) {
                                    response.customer.accessToken = customer.accessToken
                                }
                                view?.finishSaving(response.customer, true)
                                // The sign-up event is logged only for inserts, and only after the
                                // view has been given the customer.
                                if (!isUpdate) {
                                    FirebaseLoggingUtil.logEvent(context, FirebaseLoggingUtil.LogType.SIGN_UP, customer)
                                }
                            } else {
                                // A response with no customer is treated as a failure and shown as
                                // a generic message.
                                view?.showMessage("Network Error")
                            }
                        }, { error ->
                    handleError(error, view)
                })
        addDisposable(disposable)
    }

    /**
     * Does nothing, because the view arrives through the constructor.
     */
    override fun attachView() {

    }

    /**
     * Tag for every Crashlytics log line in this presenter.
     */
    val TAG: String = "RegisterPrsntr"

}
