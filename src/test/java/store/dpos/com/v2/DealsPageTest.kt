/*
 * Robolectric tests for DealsPageActivity, run against TestServer, which starts once for the
 * class. Before each test the current store, pickup mode and cart are reset, so no test sees
 * another test's cart lines. open builds the activity from an OOMenuItem intent. pick drives a
 * selection through ItemSelectorActivity and, when it is started, CustomizeItemActivity,
 * delivering each result by hand. Tests use waitFor to wait for the asynchronous loads, then check
 * the cart lines, prices or refusal text.
 */
package store.dpos.com.v2

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.dpos.com.R
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.activity.CustomizeItemActivity
import store.dpos.com.v2.ui.activity.DealsPageActivity
import store.dpos.com.v2.ui.activity.ItemSelectorActivity
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import java.time.LocalDate

/** A deal from the store's menu, filled selection by selection on the deal page, then added to the cart. */
@RunWith(RobolectricTestRunner::class)
class DealsPageTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @Before
    fun store() {
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientCode = "SPR01"; clientId = 101 }
        PickupDeliveryFragment.isPickup = true
        // CartUtil's cart is shared state that outlives each test, so it is emptied before every
        // test.
        CartUtil.resetCart()
    }

    private fun open(plu: String, price: Double, specialToday: String? = null): DealsPageActivity {
        val deal = OOMenuItem().apply { PLU = plu; Special = 1; SellShop = price; is_available = true; special_today = specialToday }
        val intent = Intent(RuntimeEnvironment.getApplication(), DealsPageActivity::class.java)
                .putExtra(DealsPageActivity.BDL_DEAL_MENU, deal)
        return Robolectric.buildActivity(DealsPageActivity::class.java, intent).setup().get()
    }

    private fun selections(page: DealsPageActivity) = page.findViewById<RecyclerView>(R.id.rvSelections)

    /**
     * Taps selection [i], picks the first item on ItemSelectorActivity (answering for
     * CustomizeItemActivity when the item is customisable) and hands the choice back to the page.
     */
    private fun pick(page: DealsPageActivity, i: Int) {
        selections(page).row(i).performClick()
        // The activity the row click started, read from Robolectric's shadow; its intent seeds the
        // selector, and its request code is used when the result is delivered.
        val started = shadowOf(page).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(ItemSelectorActivity::class.java, started.intent).setup().get()
        selector.findViewById<RecyclerView>(R.id.rvItemSelections).row(0).performClick()
        shadowOf(selector).nextStartedActivityForResult?.let { customize ->
            val item = customize.intent.getParcelableExtra<DealMenuItem>(CustomizeItemActivity.BDL_DEAL_MENU_ITEM)!!
            // The answer carries the chosen item as a single cart line, built with
            // convertToMenuItem and then convertToCartItem.
            shadowOf(selector).callOnActivityResult(customize.requestCode, CustomizeItemActivity.RES_ITEM_CUSTOMIZED, Intent()
                    .putExtra(CustomizeItemActivity.BDL_DEAL_MENU_ITEM, item)
                    .putParcelableArrayListExtra(CustomizeItemActivity.BDL_CART_ITEMS, arrayListOf(item.convertToMenuItem().convertToCartItem())))
        }
        // Robolectric does not pass results between these activities, so the selector's result
        // code and intent are handed to the page with the original request code.
        shadowOf(page).callOnActivityResult(started.requestCode, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
    }

    private fun error(page: DealsPageActivity) = page.findViewById<TextView>(R.id.txtErrMessage)

    @Test
    fun dealWithItsSelectionsFilledGoesIntoTheCart() {
        val page = open("D1", 18.0)
        waitFor { selections(page).adapter?.itemCount == 3 }
        pick(page, 0)
        pick(page, 1)
        page.findViewById<View>(R.id.btnAdd).performClick()
        waitFor { page.isFinishing }

        val items = CartUtil.cart.cart_array.items!!
        // the deal line at the deal price, then its pizza, drink and auto-added garlic bread, included
        assertEquals(listOf("D1", "P1", "DR1", "SD1"), items.map { it.plu })
        // Every line after the deal line points to it through parent_id.
        assertTrue(items.drop(1).all { it.parent_id == items[0].cart_id })
        assertEquals(listOf(18.0, 0.0, 0.0, 0.0), items.map { it.price })
        // The total counts only the deal price, because the included lines cost 0.0.
        assertEquals(18.0, CartUtil.cart.cart_array.total, 0.001)
    }

    @Test
    fun menuDealOpensWhileAFreeDealIsUnclaimed() {
        // An unclaimed free_item_special in the cart must not change the price shown for a menu
        // deal.
        CartUtil.cart.free_item_special = CartItem(plu = "D3", count = 1)
        val page = open("D1", 18.0)
        waitFor { selections(page).adapter?.itemCount == 3 }
        assertEquals("$18.00", page.findViewById<TextView>(R.id.txtDealPrice).text.toString())
    }

    @Test
    fun dealOverItsLimitOrOffItsDaysIsRefused() {
        // One D2 already in the cart reaches a limit of 1, so opening D2 again is refused.
        CartUtil.cart.cart_array.items!!.add(CartItem(plu = "D2", count = 1))
        val limited = open("D2", 5.0)
        waitFor { error(limited).visibility == View.VISIBLE }
        assertEquals("This deal is limited to 1 per order", error(limited).text.toString())

        // dayOfWeek.value runs from Monday 1 to Sunday 7; %7+1 gives the next day, so Sunday 7
        // becomes 1 and Wednesday 3 becomes 4, and today is not in the list.
        val tomorrow = LocalDate.now().dayOfWeek.value % 7 + 1
        val offDay = open("D1", 18.0, "$tomorrow")
        waitFor { error(offDay).visibility == View.VISIBLE }
        assertTrue(error(offDay).text.startsWith("This deal is only available on"))
        // A refused deal also hides its selections.
        assertEquals(View.GONE, selections(offDay).visibility)
    }

    @Test
    fun dealBelowItsMinimumOrderIsRefused() {
        // Wings Add-on needs a $20.00 order; alone with its half-price drink it is $7.00
        val page = open("D2", 5.0)
        waitFor { selections(page).adapter?.itemCount == 2 }
        pick(page, 0)
        pick(page, 1)
        page.findViewById<View>(R.id.btnAdd).performClick()
        // The minimum-order refusal is read from the latest toast's text, and the page must stay
        // open.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("minimum order of \$20.00") == true }
        assertFalse(page.isFinishing)
    }
}
