/*
 * Drives RegisterActivity screen by screen against TestServer, reading whichever fragment
 * currently sits in R.id.registerContainer. fill types into fields by id and presses Next. waitFor
 * polls until steps that wait on the server have moved on. The flows read and write two static
 * holders, TempDataMgr.currentCustomer and CurrentLocationMgr.currentLocation, so both are cleared
 * before each test. The flows cover sign-up ending on MainActivity, the store list, an email that
 * is already taken, and editing details from the main screen.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.vicpin.krealmextensions.deleteAll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.dpos.com.R
import store.dpos.com.v2.TestServer
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.ui.fragment.RegisterAddressFragment
import store.dpos.com.v2.ui.fragment.RegisterDetailsFragment
import store.dpos.com.v2.ui.fragment.RegisterStoreFragment
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr
import store.dpos.com.v2.waitFor

/** Signing up from LoginActivity's "Sign up": details, address, store, then the saved customer's main screen. */
@RunWith(RobolectricTestRunner::class)
class RegisterFlowTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    /**
     * The tests assert on the current customer and store once a flow ends, so any value left over
     * from another test would be read instead.
     */
    @Before
    fun freshStart() {
        CurrentLocationMgr.currentLocation = null
        TempDataMgr.currentCustomer = null
    }

    /**
     * The !! makes the test fail at once if no step fragment is showing.
     */
    private fun step(activity: RegisterActivity): Fragment =
            activity.supportFragmentManager.findFragmentById(R.id.registerContainer)!!

    /**
     * Only the listed fields are changed. Fields that are not listed keep their text, which the
     * edit test relies on when it empties just the first name.
     */
    private fun fill(fragment: Fragment, vararg fields: Pair<Int, String>) {
        val view = fragment.view!!
        fields.forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
        view.findViewById<View>(R.id.btnNext).performClick()
    }

    private fun enterDetails(activity: RegisterActivity, email: String) = fill(step(activity),
            R.id.edtFirstName to "Sam", R.id.edtLastName to "Lee", R.id.edtEmail to email,
            R.id.edtPhoneNumber to "0411222333", R.id.edtPassword to "secret9")

    @Test
    fun signUpGoesThroughAddressAndStoreToMainAsTheSavedCustomer() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        assertTrue(step(activity) is RegisterDetailsFragment)
        enterDetails(activity, "sam@example.com")
        // The move to the address step happens asynchronously, after the server checks the
        // details, so it is polled rather than asserted right away.
        waitFor { step(activity) is RegisterAddressFragment }

        fill(step(activity), R.id.edtStreetNumber to "7", R.id.edtStreet to "Park Lane",
                R.id.edtSuburb to "Springfield", R.id.edtPostcode to "2000")
        waitFor { step(activity) is RegisterStoreFragment }
        val stores = step(activity).view!!.findViewById<ListView>(R.id.lstStores)
        // Waits for at least two stores because the test taps position 1, the second row.
        waitFor { stores.adapter != null && stores.adapter.count > 1 }
        val chosen = stores.adapter.getItem(1).toString()
        // No row view is passed: position 1 and id 1 select the second store.
        stores.performItemClick(null, 1, 1)

        // Saving ends by starting MainActivity, so the first started intent marks the end of the
        // flow.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The clear-task flag, together with the finishing activity, leaves no registration screen
        // to go back to.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
        val customer = TempDataMgr.currentCustomer!!
        // The id and access token come from the server's answer to the save. The email is the one
        // typed in.
        assertTrue(customer.customerId > 0 && customer.accessToken.isNotEmpty())
        assertEquals("sam@example.com", customer.email)
        // Matches by prefix because the row text starts with the store name.
        assertTrue("the tapped store is current", chosen.startsWith(CurrentLocationMgr.currentLocation!!.storeName!!))

        // Starts MainActivity from the intent that registration sent. The home greeting then shows
        // the first and last names entered in the details step.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.view!!
        assertEquals("Hello Sam Lee!", home.findViewById<TextView>(R.id.txtIntro).text.toString())
    }

    @Test
    fun theStoreStepListsTheDownloadedStoresWhenAStoreIsAlreadyCurrent() {
        // A store is already current while no stores are stored locally, so the store step can
        // only fill its list from the test server, which serves three.
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientId = 101; storeName = "Demo Pizza Springfield" }
        StoreLocation().deleteAll()
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Opens the store step directly, without going through details and address.
        activity.proceedToStep(RegistrationStep.SELECT_STORE)
        // The safe calls keep the condition false, rather than throwing, until the fragment, its
        // view and its adapter all exist.
        waitFor { (step(activity) as? RegisterStoreFragment)?.view?.findViewById<ListView>(R.id.lstStores)?.adapter?.count == 3 }
    }

    @Test
    fun anAlreadyRegisteredEmailStaysOnTheDetailsStep() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Counts the toasts shown so far, so that any new toast counts however many earlier tests
        // showed.
        val toasts = ShadowToast.shownToastCount()
        // The server already holds this email, so the flow must show a message and stay on the
        // details step.
        enterDetails(activity, "jane@example.com")
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertTrue(step(activity) is RegisterDetailsFragment)
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null)
    }

    @Test
    fun aSignedUpCustomerEditsTheirDetailsFromTheMainScreen() {
        // A signed-in customer is set up, so MainActivity opens with details to edit.
        TempDataMgr.currentCustomer = Customer(customerId = 1, accessToken = "tok-jane", firstName = "Jane", lastName = "Citizen",
                email = "jane@example.com", phoneNumber = "0412345678", clientId = 101)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val entry = main.findViewById<View>(R.id.txtEditDetails)
        assertEquals(View.VISIBLE, entry.visibility)
        entry.performClick()
        // MainActivity's started intent opens RegisterActivity in edit mode, with the saved
        // details already filled in.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val details = step(activity).view!!
        assertEquals("Citizen", details.findViewById<EditText>(R.id.edtLastName).text.toString())
        // The email field is disabled while editing, so the email cannot change.
        assertFalse(details.findViewById<View>(R.id.edtEmail).isEnabled)

        // An empty first name fails the local check at once, so the toast is read right away
        // without polling.
        fill(step(activity), R.id.edtFirstName to "")
        assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast())
        // The password is left blank, which the presenter accepts for an update.
        fill(step(activity), R.id.edtFirstName to "Jane", R.id.edtLastName to "Park", R.id.edtPhoneNumber to "0411999888")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(activity.isFinishing)
        assertEquals("Park" to "0411999888", TempDataMgr.currentCustomer!!.run { lastName to phoneNumber })  // as the server saved it

        // The greeting built from the returned intent shows the updated last name.
        val back = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Hello Jane Park!", back.findViewById<TextView>(R.id.txtIntro).text.toString())
    }
}
