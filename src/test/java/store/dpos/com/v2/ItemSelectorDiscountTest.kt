/*
 * Robolectric test of how ItemSelectorActivity prices the items of a chargeable deal when its
 * launch intent carries a percentage, a fixed value or both. open() builds one DealMenuItem per
 * shop price and starts the activity in pickup mode. prices() reads the price label of every row,
 * and a row click returns the selection through the activity's result intent.
 */
package store.dpos.com.v2

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.dpos.com.R
import store.dpos.com.v2.model.menu.deal.SelectedDealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.activity.ItemSelectorActivity
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment

/** The deal discount ItemSelectorActivity puts on the items of a chargeable deal selection. */
@RunWith(RobolectricTestRunner::class)
class ItemSelectorDiscountTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    private fun open(percent: Double, value: Double, vararg shopPrices: Double): ItemSelectorActivity {
        // isPickup is a shared static that ServerRulesTest sets to false, so it is set here on
        // every open.
        PickupDeliveryFragment.isPickup = true
        // sellDelivery is one dearer than sellShop, so the asserted amounts only match if pickup
        // uses the shop price: 25% off 8.00 gives 6.00, whereas 9.00 would give 6.75.
        val items = ArrayList(shopPrices.map { DealMenuItem(plu = "X$it", description = "Item $it", sellShop = it, sellDelivery = it + 1) })
        val intent = Intent(RuntimeEnvironment.getApplication(), ItemSelectorActivity::class.java)
                .putParcelableArrayListExtra(ItemSelectorActivity.BDL_MENU_ITEMS, items)
                .putExtra(ItemSelectorActivity.BDL_DEAL_CHARGEABLE, true)
                .putExtra(ItemSelectorActivity.BDL_DISCOUNT_PERCENT, percent)
                .putExtra(ItemSelectorActivity.BDL_DISCOUNT_VALUE, value)
        return Robolectric.buildActivity(ItemSelectorActivity::class.java, intent).setup().get()
    }

    private fun rows(a: ItemSelectorActivity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.rvItemSelections)
        return (0 until rv.adapter!!.itemCount).map { rv.row(it) }
    }

    private fun prices(a: ItemSelectorActivity) = rows(a).map { it.findViewById<TextView>(R.id.txtItemPrice).text.toString() }

    /**
     * Both kinds of discount are checked in one test: 50% of 10.00 would be 5.00, so the $7.00
     * shows that the fixed 3.00 was applied instead.
     */
    @Test
    fun percentageOrFixedDiscountLowersPricesNeverBelowZero() {
        // 25% off 8.00
        val byPercent = open(25.0, 0.0, 8.0)
        assertEquals(listOf("\$6.00"), prices(byPercent))
        // the picked item goes on at the discounted price
        rows(byPercent)[0].performClick()
        // resultIntent holds what the activity passed to setResult when the row was clicked.
        val picked = shadowOf(byPercent).resultIntent.getParcelableExtra<SelectedDealItem>(ItemSelectorActivity.BDL_SELECTED_DEAL_ITEMS)!!
        // The cart line carries the discounted 6.00, not the 8.00 shop price.
        assertEquals(6.0, picked.cartItems[0].price!!, 0.001)

        // a fixed 3.00 wins over the percentage; 2.00 - 3.00 stops at zero
        assertEquals(listOf("\$7.00", "\$0.00"), prices(open(50.0, 3.0, 10.0, 2.0)))
    }
}
