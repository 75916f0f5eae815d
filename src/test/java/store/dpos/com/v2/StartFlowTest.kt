/*
 * Checks two start-up paths against the local store server. In the first, a guest leaves the login
 * screen for the main screen, with a store chosen and the pickup/delivery fragment filled. In the
 * second, an uncaught exception sends the person back to login with a crash flag. Activities are
 * built one at a time, so each intent is taken from the previous activity's shadow and given to
 * the next.
 */
package store.dpos.com.v2

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.dpos.com.R
import store.dpos.com.v2.ui.activity.LoginActivity
import store.dpos.com.v2.ui.activity.MainActivity
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.DefaultExceptionHandler
import store.dpos.com.v2.util.TempDataMgr

/** The start: the launcher, a guest, the pickup/delivery screen; and the way back after a crash. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @Test
    fun guestFromLauncherReachesPickupDeliveryForTheStore() {
        // These values live in companion objects and survive between tests, so they are cleared
        // first and the wait below can only be met by fresh data.
        CurrentLocationMgr.currentLocation = null
        PickupDeliveryFragment.apply { estPickup = ""; estDelivery = ""; isPickupShown = true; isDeliveryShown = true }

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnGuest).performClick()
        // The guest sign-in finishes asynchronously. Peeking leaves the started intent queued so
        // the next line can take it.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(TempDataMgr.currentCustomer!!.isGuest)
        assertNotNull("the first downloaded store is current", CurrentLocationMgr.currentLocation)
        assertTrue(login.isFinishing)

        // MainActivity is created from the same intent that login started, as Android would do.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(fragment is PickupDeliveryFragment)
        // the store's info arrived: an estimate for an offered service, or the offline view
        waitFor {
            PickupDeliveryFragment.estPickup.isNotEmpty() || PickupDeliveryFragment.estDelivery.isNotEmpty() ||
                    PickupDeliveryFragment.isOffline
        }
        // For a guest the greeting names no one and the link to edit details is hidden.
        assertEquals("Hello Guest!", fragment!!.view!!.findViewById<TextView>(R.id.txtIntro).text.toString())
        assertEquals(View.GONE, fragment.view!!.findViewById<View>(R.id.txtEditDetails).visibility)
    }

    @Test
    fun crashBringsThePersonBackToLoginSayingSo() {
        val app = RuntimeEnvironment.getApplication()
        // The cast fails unless the Application installed DefaultExceptionHandler as the default,
        // and its context must be the application itself.
        val handler = Thread.getDefaultUncaughtExceptionHandler() as DefaultExceptionHandler
        assertSame(app, handler.context)

        // Calling the handler directly runs the crash path without throwing on the test thread.
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("test crash"))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, restart.component?.className)
        // LoginActivity reads this flag and shows its crash notice, which the last check confirms.
        assertTrue(restart.getBooleanExtra(LoginActivity.BDL_IS_CRASHED, false))

        val login = Robolectric.buildActivity(LoginActivity::class.java, restart).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.txtCrashed).visibility)
    }
}
