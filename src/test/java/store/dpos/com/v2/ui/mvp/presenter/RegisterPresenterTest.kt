/*
 * Tests RegisterPresenter.validateDetails on its own, one registration step at a time. A
 * hand-written view records the next step, or the message resource or text, into result. The HTTP
 * client is a proxy that throws on any call, so a check that reached the server would fail the
 * test. check clears result, runs the validation and returns what was recorded.
 */
package store.dpos.com.v2.ui.mvp.presenter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.dpos.com.R
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.RegistrationStep.SAVE
import store.dpos.com.v2.model.RegistrationStep.SELECT_STORE
import store.dpos.com.v2.model.RegistrationStep.UPDATE_ADDRESS
import store.dpos.com.v2.model.RegistrationStep.UPDATE_DETAILS
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.ui.mvp.contract.RegisterContract
import java.lang.reflect.Proxy

/** The checks each registration step passes before the next one: the step shown next, or the message shown. */
@RunWith(RobolectricTestRunner::class)
class RegisterPresenterTest {

    /**
     * The step, the Int resource or the String message that the view received last. It is Any?
     * because the three callbacks store different types.
     */
    private var result: Any? = null
    private val view = object : RegisterContract.View {
        override fun proceedToStep(step: RegistrationStep) { result = step }
        override fun showMessage(resId: Int) { result = resId }
        override fun showMessage(message: String?) { result = message }
        override fun finishSaving(customer: Customer, openMain: Boolean) {}
        override fun showLoadingIndicator() {}
        override fun showLoadingIndicator(resId: Int) {}
        override fun hideLoadingIndicator() {}
        override fun updateTheme() {}
    }
    // validateDetails never calls the server
    private val http = Proxy.newProxyInstance(CustomerHttp::class.java.classLoader, arrayOf(CustomerHttp::class.java)) { _, m, _ ->
        throw AssertionError("unexpected call ${m.name}")
    } as CustomerHttp
    /**
     * The presenter gets the recording view and the throwing client. Its first argument is null.
     */
    private val presenter = RegisterPresenter(null, view, http)

    /**
     * The defaults pass every details check, so each case changes only the field it tests.
     */
    private fun details(email: String = "ann@example.com", password: String? = "secret1", phone: String = "0412345678") =
            Customer(firstName = "Ann", lastName = "Lee", email = email, password = password, phoneNumber = phone)

    private fun check(customer: Customer?, step: RegistrationStep, isUpdate: Boolean = false): Any? {
        // Cleared first, so that a call which reports nothing returns null rather than the
        // previous case's answer.
        result = null
        presenter.validateDetails(customer, isUpdate, step)
        return result
    }

    @Test
    fun emptyFieldsAndBadEmail() {
        // A last name made only of a space counts as empty.
        assertEquals(R.string.enter_all_fields, check(details().apply { lastName = " " }, UPDATE_DETAILS))
        assertEquals(R.string.invalid_email, check(details(email = "ann@"), UPDATE_DETAILS))
        // A null customer on the details step is reported as an invalid email, not as empty
        // fields.
        assertEquals(R.string.invalid_email, check(null, UPDATE_DETAILS))
        assertEquals(UPDATE_ADDRESS, check(details(), UPDATE_DETAILS))
    }

    @Test
    fun passwordIsNeededOnSignUpButMayStayBlankOnUpdate() {
        // On sign-up a missing password fails, and so does the five-character "12345".
        assertEquals(R.string.invalid_password, check(details(password = null), UPDATE_DETAILS))
        assertEquals(R.string.invalid_password, check(details(password = "12345"), UPDATE_DETAILS))
        // On update a missing password is accepted, but a short one that is given is still
        // rejected.
        assertEquals(UPDATE_ADDRESS, check(details(password = null), UPDATE_DETAILS, isUpdate = true))
        assertEquals(R.string.invalid_password, check(details(password = "12345"), UPDATE_DETAILS, isUpdate = true))
    }

    @Test
    fun onlyAustralianPhoneNumbersPass() {
        // Cases that pass: eight digits starting with 9, and a ten-digit 02 number with spaces
        // around it. Cases that fail: eight digits starting with 1, a 05 number, and a 04 number
        // with only nine digits.
        assertEquals(UPDATE_ADDRESS, check(details(phone = "92345678"), UPDATE_DETAILS))
        assertEquals(UPDATE_ADDRESS, check(details(phone = " 0298765432 "), UPDATE_DETAILS))
        assertEquals(R.string.invalid_phone_number, check(details(phone = "12345678"), UPDATE_DETAILS))
        assertEquals(R.string.invalid_phone_number, check(details(phone = "0512345678"), UPDATE_DETAILS))
        assertEquals(R.string.invalid_phone_number, check(details(phone = "041234567"), UPDATE_DETAILS))
    }

    @Test
    fun addressNeedsStreetNumberStreetAndSuburbButNoUnit() {
        // No unit is set, yet the address passes and moves on to store selection.
        val address = Customer(deliveryStreetNumber = "12", deliveryStreet = "George St", deliverySuburb = "Sydney")
        assertEquals(SELECT_STORE, check(address, UPDATE_ADDRESS))
        // apply changes the same object, so only the suburb differs from the case before.
        assertEquals(R.string.enter_all_fields, check(address.apply { deliverySuburb = "" }, UPDATE_ADDRESS))
        assertEquals(R.string.enter_all_fields, check(null, UPDATE_ADDRESS))
    }

    @Test
    fun aStoreMustBeChosenBeforeSaving() {
        // A default Customer has no store chosen and is rejected. clientId 3 lets the flow reach
        // SAVE.
        assertEquals(R.string.enter_all_fields, check(Customer(), SELECT_STORE))
        assertEquals(SAVE, check(Customer(clientId = 3), SELECT_STORE))
    }
}
