/*
 * Robolectric tests that drive HalfHalfActivity as a user would and then check its price labels
 * and the cart lines it writes. Before each test, store() sets the store, pickup mode and an empty
 * cart, because prices and the cart live in shared singletons. open() builds the activity and
 * waits until both its size and option adapters exist. pickHalf() then answers each half's launch
 * for a result with a SelectedDealItem built from the menu items that launch offered, so no
 * selector screen is ever built.
 */
package store.dpos.com.v2

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.dpos.com.R
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.deal.SelectedDealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.activity.HalfHalfActivity
import store.dpos.com.v2.ui.activity.ItemSelectorActivity
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

/** Half-and-half pizzas: sizes Regular (greater half, $2 surcharge, half-price toppings) and Large (average, $3). */
@RunWith(RobolectricTestRunner::class)
class HalfHalfTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @Before
    fun store() {
        // Prices come from this store's menu, and isPickup is a shared static that other test
        // classes change, so both are set before every test.
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientCode = "SPR01"; clientId = 101 }
        PickupDeliveryFragment.isPickup = true
        // The cart is a singleton that keeps its lines between tests, and the first test asserts
        // on every line in it.
        CartUtil.resetCart()
    }

    private fun open(): HalfHalfActivity {
        val a = Robolectric.buildActivity(HalfHalfActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), HalfHalfActivity::class.java)).setup().get()
        // Tests click rows of both lists and read the price, so both adapters have to be set
        // before open() returns.
        waitFor { a.sizeAdapter != null && a.optionAdapter != null }
        return a
    }

    /** Taps a half and answers as ItemSelectorActivity does: pizza [i] of the size, with one topping when [topping] is given. */
    private fun pickHalf(a: HalfHalfActivity, first: Boolean, i: Int, topping: Double? = null) {
        a.findViewById<View>(if (first) R.id.viewFirstHalf else R.id.viewSecondHalf).performClick()
        // nextStartedActivityForResult returns the recorded launch and removes it, so each
        // pickHalf call sees only the launch its own click made.
        val started = shadowOf(a).nextStartedActivityForResult
        // Index [i] picks from the items the activity offered for this half, so the prices follow
        // the size chosen before: with Large, item 0 is 16.00 rather than 12.00.
        val item = started.intent.getParcelableArrayListExtra<DealMenuItem>(ItemSelectorActivity.BDL_MENU_ITEMS)!![i]
        val lines = arrayListOf(item.convertToMenuItem().convertToCartItem())
        // The topping line hangs off the pizza line through parent_id, and its cart_id is made
        // unique per index.
        topping?.let { lines.add(CartItem(cart_id = "top$i", parent_id = lines[0].cart_id, plu = "HAM", count = 1, price = it)) }
        // Replies with the recorded request code and the item-selected result code, as a finishing
        // ItemSelectorActivity would.
        shadowOf(a).callOnActivityResult(started.requestCode, ItemSelectorActivity.RES_ITEM_SELECTED,
                Intent().putExtra(ItemSelectorActivity.BDL_SELECTED_DEAL_ITEMS, SelectedDealItem(item, lines)))
    }

    private fun text(a: HalfHalfActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun halfAndHalfPizzaGoesIntoTheCart() {
        val a = open()
        pickHalf(a, true, 0, 2.5)  // Margherita 12.00 with ham 2.50
        pickHalf(a, false, 1)      // Pepperoni 14.00
        // Regular: the greater half 14.00 + thin crust 0.00 + surcharge 2.00, the ham at half price 1.25
        assertEquals("\$17.25", text(a, R.id.txtItemPrice))
        a.findViewById<View>(R.id.btnAdd).performClick()
        // The cart is read only after the activity reports it is finishing.
        waitFor { a.isFinishing }

        val items = CartUtil.cart.cart_array.items!!
        // Lines come in pick order, with each half followed by its own toppings.
        assertEquals(listOf("P1", "HAM", "P2"), items.map { it.plu })
        // the first half carries the pizza's price, the second none; both share one sub_id
        assertEquals(listOf(16.0, 1.25, 0.0), items.map { it.price })
        assertTrue(items[0].half_half == 1 && items[2].half_half == 1 && items[0].sub_id == items[2].sub_id)
        assertEquals("5", items[0].option_id)
        // The cart total is 16.00 + 1.25 + 0.00, the same 17.25 the screen showed.
        assertEquals(17.25, CartUtil.cart.cart_array.total, 0.001)
    }

    @Test
    fun largeSizeAveragesTheHalvesAndChargesToppingsInFull() {
        val a = open()
        // The size is picked before the halves so that the offered pizzas already carry the Large
        // prices.
        a.findViewById<RecyclerView>(R.id.rvPizzaSize).row(1).performClick()    // Large: pizzas 4.00 dearer
        a.findViewById<RecyclerView>(R.id.rvItemOptions).row(1).performClick()  // deep pan +2.00
        pickHalf(a, true, 0, 2.5)         // Margherita 16.00 with ham 2.50
        pickHalf(a, false, 1)             // Pepperoni 18.00
        // (16.00 + 18.00) / 2 + 2.00 + surcharge 3.00 = 22.00, plus the ham in full
        assertEquals("\$24.50", text(a, R.id.txtItemPrice))
        // The surcharge label shows only the size's 3.00, not the whole amount over the halves.
        assertEquals("(includes \$3.00 surcharge)", text(a, R.id.txtItemSurcharge))
    }
}
