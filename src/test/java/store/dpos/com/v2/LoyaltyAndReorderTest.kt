/*
 * Robolectric tests that start MainActivity as a signed-up customer and follow the screens it
 * opens from the pickup/delivery page. mainAs() sets the current customer before the activity is
 * built, and the customer decides what the page offers here: customer 2 gets the loyalty panel and
 * customer 1 a reorder dialog. Child screens are built by hand from the intents MainActivity
 * records, and their results are handed back through Robolectric's shadows.
 */
package store.dpos.com.v2

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import store.dpos.com.R
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.ui.activity.*
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

/** The pickup/delivery screen of a signed-up customer: claiming the loyalty reward, and reordering the last order. */
@RunWith(RobolectricTestRunner::class)
class LoyaltyAndReorderTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @Before
    fun store() {
        // The server is started again before each test, in addition to the once-per-class start.
        TestServer.start()
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientId = 101; clientCode = "SPR01" }
        // hasInitiallyShown is a static that survives between tests, so it is cleared before each
        // one.
        PickupDeliveryFragment.hasInitiallyShown = false
        CartUtil.resetCart()
    }

    private fun mainAs(id: Int, token: String): MainActivity {
        TempDataMgr.currentCustomer = Customer(customerId = id, accessToken = token, clientId = 101)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun claimedRewardGoesIntoTheCartFree() {
        val main = mainAs(2, "tok-tom")
        waitFor { main.findViewById<View>(R.id.viewLoyalty).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.btnClaimNow).performClick()
        // peek leaves the recorded launch in place, so nextStartedActivityForResult below can
        // still take it.
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }

        val selector = Robolectric.buildActivity(LoyaltyItemSelectorActivity::class.java,
                shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        selector.findViewById<RecyclerView>(R.id.rvItemSelections).row(0).performClick()   // Margherita: has options
        // Because the item has options, the row opens CustomizeItemActivity for a result instead
        // of adding the item straight away.
        val open = shadowOf(selector).nextStartedActivityForResult
        val customize = Robolectric.buildActivity(CustomizeItemActivity::class.java, open.intent).setup().get()
        customize.findViewById<View>(R.id.btnAdd).performClick()
        // Hands the customise screen's result code and intent back to the selector, as if that
        // screen had finished.
        shadowOf(selector).receiveResult(open.intent, shadowOf(customize).resultCode, shadowOf(customize).resultIntent)
        waitFor { selector.isFinishing }

        assertEquals(LoyaltyItemSelectorActivity.RES_ITEM_ADDED, shadowOf(selector).resultCode)
        // The reward is the only cart line, and loyalty_reward marks it.
        val reward = CartUtil.cart.cart_array.items!!.single()
        assertEquals("P1" to "1", reward.plu to reward.loyalty_reward)
        // The total stays 0.00 even though the Margherita costs 12.00 elsewhere.
        assertEquals(0.0, CartUtil.cart.cart_array.total, 0.001)
    }

    @Test
    fun lastOrderIsReorderedIntoTheCart() {
        val main = mainAs(1, "tok-jane")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The cart is checked only after the launch of NewCheckoutActivity is recorded.
        waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == NewCheckoutActivity::class.java.name }

        // The last order's lines, P1 and SD1, now make up the whole cart that store() had emptied.
        assertEquals(listOf("P1", "SD1"), CartUtil.cart.cart_array.items!!.map { it.plu })
    }
}
