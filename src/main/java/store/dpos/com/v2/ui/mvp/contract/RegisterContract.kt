/*
 * Declares a registration split into RegistrationStep values. The presenter validates details for
 * a step, checks an email with a callback and saves the customer; the view can move to a step or
 * finish with the saved customer.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.customer.Customer

interface RegisterContract {
    interface View : BaseContract.View {
        fun proceedToStep(step: RegistrationStep)
        fun finishSaving(customer: Customer, openMain: Boolean)
    }

    interface Presenter : BaseContract.Presenter {
        fun validateDetails(customer: Customer?, isUpdate: Boolean, step: RegistrationStep)
        fun validateEmail(email: String, action: () -> Unit)
        fun saveCustomer(customer: Customer, saveAddress: Boolean)
    }
}
