/*
 * Tests checkout and cart rules without UI: order-status polling in NewCheckoutPresenter, deal
 * minimums after a line is removed, and promo codes. The presenter gets reflection proxies for all
 * six collaborators. Each proxy logs its calls as strings into one shared list, and the tests
 * count them by prefix. Rx schedulers are made synchronous for each order and restored after every
 * test.
 */
package store.dpos.com.v2.checkout

import android.os.Looper
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.dpos.com.v2.TestServer
import store.dpos.com.v2.api.*
import store.dpos.com.v2.api.response.*
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.model.cart.*
import store.dpos.com.v2.ui.mvp.presenter.NewCheckoutPresenter
import store.dpos.com.v2.util.*
import store.dpos.com.v2.waitFor

@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    /**
     * One list for all proxies of a test, so views and HTTP clients log in a single order;
     * calls.clear() starts a new count.
     */
    private val calls = mutableListOf<String>()

    /** A stand-in recording each call as name(args); answer gives what it returns. */
    private inline fun <reified T> record(crossinline answer: (String) -> Any? = { null }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), InvocationHandler { _, m, args ->
                calls += m.name + (args?.joinToString(",", "(", ")") ?: "")
                // By now the call is logged as its name plus bracketed args, such as
                // checkOrder(78), or the bare name when there are no args. The answer then picks a
                // return value by method name, null by default.
                answer(m.name)
            }) as T

    /** processOrder answers [process], each status check [check]. */
    private fun placeOrder(process: ProcessOrderResponse, check: () -> CheckOrderResponse): NewCheckoutPresenter {
        // Trampoline runs subscriptions on the calling thread, so the processOrder response is
        // handled before placeOrder returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Every store-location call returns an Observable that never emits. Every menu call other
        // than processOrder invokes check, so a check that throws catches any status request.
        val presenter = NewCheckoutPresenter(record(), record(), record(),
                record<StoreLocationHttp> { Observable.never<Any>() }, record(),
                record<MenuHttp> { if (it == "processOrder") Observable.just(process) else Observable.just(check()) })
        presenter.processOrder("cash", null, "", null, "ASAP", null)
        return presenter
    }

    /**
     * Moves the paused main looper's clock forward, running all delayed work due in that span
     * without real waiting.
     */
    private fun waitSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * A prefix match: "checkOrder" counts every status check, "checkOrder(78)" only those for
     * order 78.
     */
    private fun count(prefix: String) = calls.count { it.startsWith(prefix) }

    @After fun resetSchedulers() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun pendingStatusIsCheckedTenTimesThirtySecondsApartThenTheConfirmationFails() {
        // One check is made before 30 s and ten by 329 s. After the tenth PENDING answer the
        // confirmation fails once.
        val presenter = placeOrder(ProcessOrderResponse("77", true, 1, null)) { CheckOrderResponse(false, "PENDING") }
        waitSeconds(29)
        assertEquals(1, count("checkOrder"))
        waitSeconds(300)
        assertEquals(10, count("checkOrder"))
        assertEquals(1, count("showConfirmationFail"))

        // a new order gets a fresh budget
        presenter.processOrder("cash", null, "", null, "ASAP", null)
        waitSeconds(300)
        // Ten more checks for the second order make twenty, so the limit applies per order.
        assertEquals(20, count("checkOrder"))
    }

    @Test
    fun failedStatusEndsAtOnceCode6IsAcceptedAndCode10ReloadsTheTimes() {
        placeOrder(ProcessOrderResponse("78", false, 6, null)) { CheckOrderResponse(false, "FAILED") }
        waitSeconds(60)
        // A FAILED answer stops polling after the first check, although 60 s pass.
        assertEquals(1, count("checkOrder(78)"))
        assertEquals(1, count("finishOrdering(false)"))

        calls.clear()
        // With a null order id and code 10 the presenter shows the message and reloads the time
        // list without polling.
        placeOrder(ProcessOrderResponse(null, false, 10, "Too late")) { throw AssertionError("no status check") }
        assertTrue("showMessage(Too late)" in calls)
        assertEquals(1, count("getTimeList"))
        assertEquals(0, count("checkOrder"))
    }

    @Test
    fun dealBelowItsMinimumAfterRemovingALineIsFlagged() {
        fun cart(minOrder: Double) {
            CartUtil.cart = Cart(CartArray(arrayListOf(
                    CartItem(cart_id = "d", plu = "D2", special = 1, min_order = minOrder, count = 1, price = 10.0),
                    CartItem(cart_id = "a", count = 1, price = 8.0),
                    CartItem(cart_id = "t", parent_id = "a", count = 1, price = 6.0),
                    CartItem(cart_id = "b", count = 1, price = 15.0)), total = 39.0))
        }
        cart(20.0)
        // 39 - 8 - 6 (topping) - 10 (the deal) = 15 < 20
        assertTrue(CartUtil.hasDealToRemove("a"))
        assertFalse(CartUtil.hasDealToRemove("d"))
        // A remainder equal to the minimum (39 - 8 - 6 - 10 = 15) is not flagged, so only a total
        // strictly below it counts.
        cart(15.0)
        assertFalse(CartUtil.hasDealToRemove("a"))
    }

    @Test
    fun blankAndUnknownCodesOnlyGiveAMessageAndAPercentCodeAddsADiscountLine() {
        // Promo codes are checked for this store, with no customer signed in.
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientId = 101; clientCode = "SPR01" }
        TempDataMgr.currentCustomer = null
        CartUtil.cart = Cart(CartArray(arrayListOf(CartItem(cart_id = "p", plu = "P1", description = "Margherita", count = 2, price = 12.0)), total = 24.0))
        val messages = mutableListOf<String>()
        var (finished, updated) = 0 to 0
        // showPromoCodeMessage and showNotif feed the same list, so the assertion fixes the order
        // of the texts but not which method gave each one.
        val callback = object : CartUtil.PromoCodeCallback {
            override fun onCartUpdated() { updated++ }
            override fun onRequestFinish() { finished++ }
            override fun showPromoCodeMessage(message: String) { messages += message }
            override fun showNotif(message: String) { messages += message }
        }
        val context = RuntimeEnvironment.getApplication()

        CartUtil.applyPromocode(" ", context, callback)
        CartUtil.applyPromocode("NOPE", context, callback)
        // A blank code and an unknown code each end the request; only the third call is awaited
        // through onCartUpdated.
        waitFor { finished == 2 }

        CartUtil.applyPromocode("SAVE10", context, callback)
        waitFor { updated == 1 }
        assertEquals(listOf("Please enter a promocode", "Promo code NOPE is not valid", "10% off your order"), messages)
        // 24.0 less 10% is 21.6, and the discount is added as a line of its own.
        assertEquals(21.6, CartUtil.cart.cart_array.total, 0.001)
        assertTrue(CartUtil.cart.cart_array.items!!.any { it.isDiscount })
    }
}
