/*
 * Tests how a menu item's price follows the pickup or delivery choice, how items and deals become
 * cart lines, and that an item survives a Parcel round trip. PickupDeliveryFragment.isPickup is a
 * static flag that the price getters read, so tests set it before reading prices and the @After
 * method puts it back. The deal test builds cart lines through DealSelectionAdapter and then
 * checks the order of the lines, their links and their prices.
 */
package store.dpos.com.v2.model.menu

import android.app.Application
import android.os.Parcel
import io.realm.RealmList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import store.dpos.com.v2.model.menu.deal.OODeal
import store.dpos.com.v2.model.menu.deal.OODealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.adapter.DealSelectionAdapter
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MenuItemPriceTest {

    /**
     * Runs after every test. Without it, a test that leaves isPickup true would make later tests
     * in the same process price items at the shop price.
     */
    @After
    fun delivery() {
        // False selects delivery pricing: with it, the first test reads SellDelivery (12.5) rather
        // than SellShop (10.0).
        PickupDeliveryFragment.isPickup = false
    }

    @Test
    fun priceFollowsTheOrderTypeIntoTheCartLine() {
        val item = OOMenuItem().apply { PLU = "P1"; description = "Margherita"; SellShop = 10.0; SellDelivery = 12.5 }
        PickupDeliveryFragment.isPickup = true
        // priceString is read on each access, so changing the flag changes the result on the same
        // item without rebuilding it.
        assertEquals("$10.00", item.priceString)
        PickupDeliveryFragment.isPickup = false
        assertEquals("$12.50", item.priceString)

        val line = item.convertToCartItem()
        // Each conversion makes a new cart_id, so two lines built from the same item never share
        // an id.
        assertNotEquals(line.cart_id, item.convertToCartItem().cart_id)
        assertEquals("P1", line.plu)
        line.count = 2
        // With delivery selected, the line multiplies by count: 12.50 × 2 = 25.00, shown as
        // "$25.00".
        assertEquals("$25.00", line.validPriceString)
        line.count = 0 // a removed topping shows no price
        assertEquals("", line.validPriceString)
    }

    @Test
    fun dealLinesHangOnTheDealAndFreeSelectionsCostTheirSpecialPrice() {
        val deal = OODeal().apply { deal_plu = "DL"; min_order = 20.0 }
        val drink = OODealItem().apply {
            // An option flagged for auto-add gives a line for its auto PLU although the listener
            // selects nothing.
            deal_option_auto_add = 1
            deal_option_auto_plu = DealMenuItem(plu = "COKE", sellShop = 3.0, sellDelivery = 3.5, sellSpecial = 1.0)
        }
        // The listener does nothing because the test only reads the list that getUpdatedCartItems
        // returns.
        val listener = object : DealSelectionAdapter.OnItemSelectedListener {
            override fun onSelected(selection: OODealItem, order: Int) {}
            override fun onAutoItemSelected(autoItem: DealMenuItem, order: Int, hasItemOption: Boolean) {}
        }
        // The deal's own cart line comes first in the result, followed by one line per added
        // option.
        val lines = DealSelectionAdapter(RuntimeEnvironment.getApplication(), listOf(drink), listener)
                .getUpdatedCartItems(deal.convertToCartItem())

        assertEquals(listOf("DL", "COKE"), lines.map { it.plu })
        assertEquals(1, lines[0].special)
        // The drink line points to the deal line through parent_id, which is how the two stay
        // together in the cart.
        assertEquals(lines[0].cart_id, lines[1].parent_id)
        // The line takes sellSpecial (1.0), not sellShop (3.0) or sellDelivery (3.5).
        assertEquals(1.0, lines[1].price!!, 0.0)
    }

    @Test
    @Suppress("DEPRECATION")
    fun menuItemKeepsItsOptionsThroughAParcel() {
        val item = OOMenuItem().apply {
            PLU = "P2"
            item_options = RealmList(OOMenuItemOption().apply { id = 4L; item_name = "Large"; price = 3.0 })
        }
        val parcel = Parcel.obtain()
        parcel.writeParcelable(item, 0)
        // Rewinds to the start. Reading from the current position, which is the end of the written
        // data, would find nothing.
        parcel.setDataPosition(0)
        // OOMenuItem's own class loader is passed so that the Parcelable class can be found when
        // it is read back.
        val back = parcel.readParcelable<OOMenuItem>(OOMenuItem::class.java.classLoader)!!
        parcel.recycle()
        assertEquals("P2", back.PLU)
        // single() also fails unless exactly one option came back.
        assertEquals(3.0, back.item_options!!.single().price, 0.0)
    }
}
