/*
 * Robolectric tests that talk to the test server through the app's own NetworkModule wiring,
 * CartUtil, and the MenuHttp and CustomerHttp interfaces. Before each test, freshStore() builds
 * the Retrofit clients, hands menuHttp to CartUtil and resets the location, customer and cart.
 * Items go into the local cart directly; the server's answers to validateCart, removeItemFromCart
 * and processOrder then set the totals, fees, free deals and order outcomes that the tests assert.
 * CartUtil calls report through a CartCallback, which cartCall() turns into a blocking wait.
 */
package store.dpos.com.v2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.ui.di.module.NetworkModule
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

/** The store server's rules the cart and checkout rest on, through the app's own API interfaces and CartUtil. */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    private lateinit var menuHttp: MenuHttp
    private lateinit var customerHttp: CustomerHttp

    @Before
    fun freshStore() {
        TestServer.start()
        val net = NetworkModule()
        // Uses the same providers as the app, so the clients are configured as they are in the
        // app.
        val retrofit = net.provideRetrofit(RuntimeEnvironment.getApplication(), net.provideGson(), net.provideOkHttpClient())
        menuHttp = net.provideMenuHttp(retrofit)
        customerHttp = net.provideCustomerHttp(retrofit)
        // CartUtil makes its server calls through this field, so it must be set before any cart
        // call.
        CartUtil.menuHttp = menuHttp
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientCode = "SPR01"; clientId = 101 }
        TempDataMgr.currentCustomer = null
        CartUtil.resetCart()
    }

    /**
     * done is set on both success and error, so a failing call still ends the wait, and error
     * stays null on success.
     */
    private class Result : CartUtil.CartCallback {
        var done = false
        var error: String? = null
        override fun onSuccess() { done = true }
        override fun onError(error: String) { this.error = error; done = true }
    }

    /** Runs a CartUtil call and returns its error, or null when the server accepted the cart. */
    private fun cartCall(call: (CartUtil.CartCallback) -> Unit): String? = Result().also { r -> call(r); waitFor { r.done } }.error

    /**
     * Appends to the local cart list only; nothing reaches the server until a CartUtil call sends
     * the cart.
     */
    private fun add(vararg items: CartItem) = CartUtil.cart.cart_array.items!!.addAll(items)

    @Test
    fun postedCartComesBackTotalledWithDeliveryFeeAndEarnedFreeDeal() {
        PickupDeliveryFragment.isPickup = false
        add(CartItem(cart_id = "a", plu = "P2", description = "Pepperoni", count = 3, price = 15.0),
                CartItem(cart_id = "b", parent_id = "a", plu = "HAM", description = "Ham", count = 1, price = 2.5))
        assertNull(cartCall { CartUtil.validateCart(it) })
        // 47.50 is 3 × 15.00 + 2.50, so the ham line is counted once, not once per pizza.
        assertEquals(47.5, CartUtil.getCartTotal(), 0.001)
        // With delivery chosen, the 5.00 fee gives 47.50 + 5.00 = 52.50 for the view.
        assertEquals("5.00", CartUtil.cart.delivery_fee)
        assertEquals("$52.50", CartUtil.getTotalPriceForView())
        // over $40 the cart earns the free garlic bread deal
        assertTrue(CartUtil.checkFreeItem())
        assertEquals("D3", CartUtil.cart.free_item_special?.plu)
    }

    @Test
    fun removingAnItemDropsTheDealWhoseMinimumTheRestNoLongerReaches() {
        PickupDeliveryFragment.isPickup = true
        // D2 is a deal with a 20.00 minimum, and its wings line hangs off it through parent_id.
        add(CartItem(cart_id = "p", plu = "P1", description = "Margherita", count = 2, price = 12.0),
                CartItem(cart_id = "d", plu = "D2", description = "Wings Add-on", count = 1, price = 5.0, special = 1, min_order = 20.0),
                CartItem(cart_id = "w", parent_id = "d", plu = "SD2", description = "Chicken Wings", count = 1, price = 0.0))
        assertNull(cartCall { CartUtil.validateCart(it) })
        // 2 × 12.00 + 5.00 = 29.00, which is under the amount the free deal needs.
        assertEquals(29.0, CartUtil.getCartTotal(), 0.001)
        assertFalse(CartUtil.checkFreeItem())

        // the app warns first; the server then takes the deal out with the pizzas
        assertTrue(CartUtil.hasDealToRemove("p"))
        assertNull(cartCall { CartUtil.removeItemFromCart("p", it) })
        // The server drops the deal and its wings together with the pizzas.
        assertTrue(CartUtil.cart.cart_array.items!!.isEmpty())
        assertEquals(0.0, CartUtil.getCartTotal(), 0.001)
    }

    @Test
    fun ordersNeedAKnownTokenOrAGuestAndCardOrdersNeedPayment() {
        add(CartItem(cart_id = "p", plu = "P1", description = "Margherita", count = 1, price = 12.0))
        // The cart JSON is taken once and sent with every order below.
        val cart = CartUtil.getCartArrayJSON()
        fun order(token: String, method: String, nonce: String?) = menuHttp.processOrder(token, 101, "ASAP", null, "", method,
                cart, "", nonce, "pickup", null, "SPR01").blockingFirst()

        // An unknown token is refused with 401, while an empty token goes through as a guest in
        // the cash order below.
        val unknown = order("bogus", "cash", null)
        assertFalse(unknown.isSuccess)
        assertEquals(401, unknown.response_code)
        // Credit without a nonce fails with the payment message, whereas cash needs no nonce.
        val unpaid = order("", "credit", null)
        assertFalse(unpaid.isSuccess)
        assertEquals("Payment was not completed", unpaid.message)

        val guest = order("", "cash", null)
        assertTrue(guest.isSuccess)
        assertTrue(menuHttp.checkOrder(guest.orderID!!).blockingFirst().isSuccess)
        // getOrderHistory reports the 401 as an HttpException rather than in a response body, so
        // the exception is caught and its code checked.
        val history = try { customerHttp.getOrderHistory("bogus", 101).blockingFirst(); null } catch (e: HttpException) { e }
        assertEquals(401, history?.code())
    }
}
