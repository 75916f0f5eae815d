/*
 * Drives checkout and the order status screen through Robolectric against the local store server.
 * Before each test the server data is reset, and a signed-in customer, a pickup store and a
 * one-line cart are put into the app's shared state. NewCheckoutActivity then opens and the test
 * waits until its list shows that line. Tests click views, wait on static state or started
 * intents, and build each next activity from the intent the previous one started. Tests that
 * trigger a token refresh wait for it to end, so it cannot leak into the next test.
 */
package store.dpos.com.v2.checkout

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.TextView
import com.braintreepayments.api.dropin.DropInActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.dpos.com.R
import store.dpos.com.v2.TestServer
import store.dpos.com.v2.model.*
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.activity.*
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.fragment.PromotionalDialogFragment
import store.dpos.com.v2.ui.mvp.contract.OrderStatusContract
import store.dpos.com.v2.util.*
import store.dpos.com.v2.waitFor

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    private lateinit var activity: NewCheckoutActivity

    /** Jane (a signed-up customer of the data file) at store SPR01, picking up one garlic bread. */
    @Before fun open() {
        // Starting again resets the server's data, so an order placed by one test is not seen by
        // the next.
        TestServer.start()
        CurrentLocationMgr.currentLocation = StoreLocation().apply {
            clientId = 101; clientCode = "SPR01"; storeName = "Demo Pizza Springfield"; lat = -33.87; lng = 151.21
        }
        TempDataMgr.currentCustomer = Customer(customerId = 1, accessToken = "tok-jane", firstName = "Jane", clientId = 101)
        TempDataMgr.addresses = null
        PickupDeliveryFragment.isPickup = true
        // Cleared so no earlier upsell carries over; only the last test sets one.
        CartUtil.upsell = null
        CartUtil.resetCart()
        CartUtil.resetDefaultPayment()
        // The line is added directly and the total set by hand; the cart list and the order both
        // read this shared cart.
        CartUtil.cart.cart_array.items!!.add(CartItem(cart_id = "c1", plu = "SD1", description = "Garlic Bread", count = 1, price = 5.0))
        CartUtil.cart.cart_array.total = 5.0
        activity = Robolectric.buildActivity(NewCheckoutActivity::class.java).setup().get()
        // The list fills asynchronously, so tests begin only once it shows the one line.
        waitFor { activity.findViewById<RecyclerView>(R.id.rvCart).adapter?.itemCount == 1 }
    }

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun cashPickupOrderReachesTheOrderStatus() {
        view<View>(R.id.rbCash).performClick()
        // The payment method is a static on NewCheckoutActivity, set once the radio click has been
        // handled.
        waitFor { NewCheckoutActivity.paymentMethod == NewCheckoutActivity.PaymentMethod.CASH }
        view<View>(R.id.btnPlaceOrder).performClick()
        waitFor { activity.isFinishing }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OrderStatusActivity::class.java.name, next.component!!.className)
        // A pickup order stores an empty delivery fee; the status screen adds the stored fee to
        // delivery orders only.
        assertEquals("", prefs().getString(NewCheckoutActivity.DELIVERY_KEY, null))
        // Placing the order empties the shared cart.
        assertEquals(0, CartUtil.cart.cart_array.items!!.size)

        val status = Robolectric.buildActivity(OrderStatusActivity::class.java, next).setup().get()
        waitFor { status.findViewById<View>(R.id.viewOrderContainer).visibility == View.VISIBLE }
        // The single 5.00 line with no fee, since this is a pickup.
        assertEquals("$5.00", status.findViewById<TextView>(R.id.txtTotal).text.toString())
        assertEquals("Cash", status.findViewById<TextView>(R.id.txtPaymentType).text.toString())
        assertEquals(1, status.findViewById<RecyclerView>(R.id.rvOrderSummary).adapter!!.itemCount)
        // the status screen confirms the order, then the customer's token is refreshed (before the next test starts)
        waitFor { TempDataMgr.accessToken != "tok-jane" }
    }

    @Test
    fun cardPaymentComesBackUnpaidAndPlacesNoOrder() {
        view<View>(R.id.rbCard).performClick()
        // The order is placed only once TempDataMgr reports a valid token.
        waitFor { TempDataMgr.hasValidToken }
        view<View>(R.id.btnPlaceOrder).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }

        // The billing request is taken from the for-result queue, and the next line drains the
        // same start from the plain queue.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity // the billing screen itself
        // DropInActivity is only created, never completed, so it returns Android's default result:
        // RESULT_CANCELED with no data.
        val dropIn = Robolectric.buildActivity(DropInActivity::class.java, request.intent).create().get()
        // Hands that result to the checkout as if the billing screen had closed.
        shadowOf(activity).receiveResult(request.intent, shadowOf(dropIn).resultCode, shadowOf(dropIn).resultIntent)
        waitFor { NewCheckoutActivity.paymentMethod == null }
        assertEquals("The card payment was not completed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // After the unpaid return the loader is hidden, no order screen starts and the cart keeps
        // its line.
        assertEquals(View.GONE, view<View>(R.id.viewLoadingScreen).visibility)
        assertEquals(1, CartUtil.cart.cart_array.items!!.size)
    }

    @Test
    fun orderStatusShowsTheSummaryAndTotalWithTheStoredDeliveryFee() {
        // commit writes synchronously, so the fee is stored before the status screen reads it.
        prefs().edit().putString(NewCheckoutActivity.DELIVERY_KEY, "5.00").commit()
        val order = Order(order_id = 1001, transaction_id = "TX1001", order_type = "delivery", payment_type = "cash", total = 18.5,
                delivery_address = "12 Main Street, Springfield", order_status = "Delivered", isCompleted = true,
                lat = -33.8712, lng = 151.2075, items = listOf(
                CartItem(cart_id = "c1", plu = "P1", description = "Margherita", count = 1, price = 13.0),
                CartItem(cart_id = "c2", plu = "SD1", description = "Garlic Bread", count = 1, price = 5.5)))
        val status = Robolectric.buildActivity(OrderStatusActivity::class.java,
                Intent().putExtra(OrderStatusActivity.BDL_ORDER, order)).setup().get()

        fun text(id: Int) = status.findViewById<TextView>(id).text.toString()
        // The 18.50 order total plus the stored 5.00 fee, because the order is a delivery.
        assertEquals("$23.50", text(R.id.txtTotal))
        assertEquals("$5.00", text(R.id.txtDeliveryFee))
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.viewDelivery).visibility)
        assertEquals(2, status.findViewById<RecyclerView>(R.id.rvOrderSummary).adapter!!.itemCount)

        // a tap on the map opens it in full screen, with the store and the address
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP at (5, 5) on the map fragment's view acts as a tap, and the expanded map is
        // then built from the intent it started.
        status.supportFragmentManager.findFragmentById(R.id.fragmentMap)!!.view!!
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val expanded = Robolectric.buildActivity(ExpandedMapActivity::class.java, shadowOf(status).nextStartedActivity).setup().get()
        // The markers are added asynchronously, so the test waits until both are there.
        waitFor { expanded.googleMap?.markers?.size == 2 }

        // a pickup order leaves the stored fee out
        order.order_type = "pickup"
        // The same order is sent again as a pickup. The stored fee is still 5.00 but the total
        // stays 18.50.
        val pickup = Robolectric.buildActivity(OrderStatusActivity::class.java,
                Intent().putExtra(OrderStatusActivity.BDL_ORDER, order)).setup().get()
        assertEquals("$18.50", pickup.findViewById<TextView>(R.id.txtTotal).text.toString())
    }

    @Test
    fun aTrackedDeliveryIsPolledAgainWhenItsScreenComesBack() {
        val order = Order(order_id = 1002, transaction_id = "TX1002", order_type = "delivery", total = 9.0,
                delivery_address = "12 Main Street, Springfield", lat = -33.8712, lng = 151.2075, items = emptyList())
        // Kept as a controller rather than an activity so that its lifecycle can be stepped below.
        val status = Robolectric.buildActivity(OrderStatusActivity::class.java,
                Intent().putExtra(OrderStatusActivity.BDL_ORDER, order)).setup()
        var polls = 0
        // The presenter is replaced after setup, so only loads after the swap are counted; the
        // proxy returns null from every method.
        status.get().presenter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OrderStatusContract.Presenter::class.java)) { _, m, _ ->
            if (m.name == "loadLatestOrder") polls++
            null
        } as OrderStatusContract.Presenter

        status.pause().stop()                                     // e.g. the full-size map is open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Ten seconds pass while the screen is stopped, and nothing is loaded.
        assertEquals(0, polls)
        status.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Two loads within six seconds of resuming show that polling starts again when the screen
        // returns.
        assertEquals(2, polls)
    }

    @Test
    fun orderStatusLoaderStaysHiddenWhenTheOrderArrivesFirst() {
        // There is no order in the intent, so the test waits until the screen shows the order it
        // fetched.
        val status = Robolectric.buildActivity(OrderStatusActivity::class.java).setup().get()
        waitFor { status.findViewById<View>(R.id.viewOrderContainer).visibility == View.VISIBLE }
        // The extra 200 ms lets any delayed loader display run; the loader must still be GONE once
        // the order is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, status.findViewById<View>(R.id.pbLoader).visibility)
        // The same token-refresh wait as in the cash test, so the refresh ends inside this test.
        waitFor { TempDataMgr.accessToken != "tok-jane" }
    }

    @Test
    fun upsellAcceptedJustBeforeTheScreenIsRecreatedStillGoesIntoTheCart() {
        // The test scheduler holds io work until triggerActions, which leaves the upsell request
        // pending across the recreate.
        val io = TestScheduler()
        val crashes = mutableListOf<Throwable>()
        RxJavaPlugins.setIoSchedulerHandler { io }
        // Errors Rx cannot deliver, such as those for a disposed subscriber, are collected instead
        // of crashing; the test expects none.
        RxJavaPlugins.setErrorHandler { crashes += it }
        try {
            // A one-item upsell list makes the checkout show its prompt under the tag "Upsell".
            CartUtil.upsell = arrayListOf(OOMenuItem().apply { PLU = "DR1"; description = "Cola"; SellShop = 3.0 })
            val checkout = Robolectric.buildActivity(NewCheckoutActivity::class.java).setup()
            val prompt = checkout.get().supportFragmentManager.findFragmentByTag("Upsell") as PromotionalDialogFragment
            prompt.view!!.findViewById<View>(R.id.btnYes).performClick()
            checkout.recreate()                                   // e.g. the device is rotated
            // The prompt from before the recreate must not leave its progress dialog showing.
            assertFalse(prompt.progressDialog!!.isShowing)

            val before = CartUtil.cart
            io.triggerActions()
            // Identity is compared because the cart is replaced by a new object when the add
            // completes.
            waitFor { CartUtil.cart !== before }
            // The upsell item comes after the existing garlic bread.
            assertEquals(listOf("SD1", "DR1"), CartUtil.cart.cart_array.items!!.map { it.plu })
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // Restores the real io scheduler and error handler even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }
}
