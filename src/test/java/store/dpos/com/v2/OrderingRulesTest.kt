/*
 * Robolectric tests of two rules: which screen a tap on a menu row opens, and how the
 * extra-topping list keeps to its limit and hands out free toppings. The routing test binds rows
 * by hand on the adapter of the downloaded menu and changes items in place to set up each case. It
 * then reads the outcome from the dialog fragment or from the recorded launch. The topping test
 * builds ExtraToppingListActivity from an intent with its own group of three meats and clicks
 * rows, reading the counters and price labels after each click.
 */
package store.dpos.com.v2

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.dpos.com.R
import store.dpos.com.v2.model.menu.OOExtraTopping
import store.dpos.com.v2.model.menu.OOGroupedExtraTopping
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.activity.CustomizeItemActivity
import store.dpos.com.v2.ui.activity.ExtraToppingListActivity
import store.dpos.com.v2.ui.activity.HalfHalfActivity
import store.dpos.com.v2.ui.adapter.ExtraToppingAdapter
import store.dpos.com.v2.ui.fragment.SingleItemDialogFragment

@RunWith(RobolectricTestRunner::class)
class OrderingRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    /** A tap on a menu row opens the item dialog, the customising screen, the deal or the half-and-half. */
    @Test
    fun menuTapsRouteByItemKind() {
        val menu = openMenu()
        val fm = menu.fragmentManager!!
        // Returns "dialog", or the launched class's simple name followed by its menu-id or
        // discount extra, or null when nothing opens.
        fun tap(section: Int, plu: String, change: (OOMenuItem) -> Unit = {}): String? {
            val adapter = menu.adapter!!
            // A fresh item holder is bound to the chosen item, so the click runs the adapter's own
            // bind code without scrolling the real list.
            val holder = adapter.onCreateItemViewHolder(menu.view!!.findViewById<RecyclerView>(R.id.rvMenuList), 0)
            val index = adapter.menuList[section].menu_items!!.indexOfFirst { it.PLU == plu }
            // change edits the item in the shared menu list and is never undone, so later taps see
            // the edit; for this reason the plain P1 tap must come before the one that hides the
            // customise button.
            change(adapter.menuList[section].menu_items!![index])
            adapter.onBindItemViewHolder(holder, section, index, 0)
            holder.itemView.findViewById<View>(R.id.viewMenuItem).performClick()
            waitFor { true }
            (fm.findFragmentByTag("Single Item") as? SingleItemDialogFragment)?.let {
                // The dialog is dismissed and waited out so that the next tap starts with no
                // fragment under that tag.
                it.dismiss()
                waitFor { fm.findFragmentByTag("Single Item") == null }
                return "dialog"
            }
            // Taking the next launch also removes it, so a launch from one tap is never counted
            // for the next tap.
            return shadowOf(menu.activity!!).nextStartedActivity?.let {
                it.component!!.className.substringAfterLast('.') +
                        (it.getSerializableExtra(CustomizeItemActivity.BDL_MENU_ID) ?: it.getStringExtra(HalfHalfActivity.BDL_DISABLE_DISCOUNT) ?: "")
            }
        }
        assertEquals("dialog", tap(1, "SD1"))                                   // additions off, no toppings
        // SD2 borrows the first pizza's item groups, which sends it to customising; the suffix is
        // the BDL_MENU_ID extra, 2 here and 1 for P1.
        assertEquals("CustomizeItemActivity2", tap(1, "SD2") { it.item_groups = menu.adapter!!.menuList[0].menu_items!![0].item_groups })
        assertEquals("CustomizeItemActivity1", tap(0, "P1"))
        assertEquals("dialog", tap(0, "P1") { it.hide_customise_button = 1 })
        assertEquals("DealsPageActivity", tap(3, "D1"))
        // The suffix for HH is the BDL_DISABLE_DISCOUNT string extra.
        assertEquals("HalfHalfActivity0", tap(0, "HH"))
        assertNull(tap(1, "SD3"))                                               // out of stock
    }

    @Test
    fun extraToppingsKeepToTheLimitAndGiveOutFreeOnesInOrder() {
        val group = OOGroupedExtraTopping("Meats", listOf(OOExtraTopping(1, "HAM", "Ham", 2.5),
                OOExtraTopping(2, "PEP", "Pepperoni", 2.5), OOExtraTopping(3, "MUS", "Mushroom", 1.5)))
        val intent = Intent().putExtra(ExtraToppingListActivity.BDL_GROUPED_EXTRA, group)
                .putExtra(ExtraToppingListActivity.BDL_TOPPINGS_LEFT, 2).putExtra(ExtraToppingListActivity.BDL_FREE_TOPPINGS_LEFT, 1)
        val extra = Robolectric.buildActivity(ExtraToppingListActivity::class.java, intent).setup().get()
        val list = extra.findViewById<RecyclerView>(R.id.rvExtraToppings)
        fun text(id: Int) = extra.findViewById<TextView>(id).text.toString()
        fun price(row: Int) = list.row(row).findViewById<TextView>(R.id.txtOptionPrice).text.toString()

        // Ham, the first pick, takes the free slot, so its row reads FREE and the free counter
        // drops to 0.
        list.row(0).performClick()
        assertEquals(listOf("1", "0", "FREE"), listOf(text(R.id.txtToppingsLeft), text(R.id.txtFreeToppingsLeft), price(0)))
        // With no free toppings left, the free-topping panel is hidden.
        assertEquals(View.GONE, extra.findViewById<View>(R.id.viewFreeToppings).visibility)
        list.row(1).performClick()                                              // the last one allowed
        assertEquals(listOf("0", "$2.50"), listOf(text(R.id.txtToppingsLeft), price(1)))
        // A third pick past the limit of 2 is refused with a toast, and no counter changes.
        list.row(2).performClick()                                              // over the limit
        assertEquals("You have reached the Extra Toppings limit ", ShadowToast.getTextOfLatestToast())
        // Unpicking Ham gives back both a slot and the free one, and its row returns to the paid
        // price.
        list.row(0).performClick()                                              // a free one given back
        assertEquals(listOf("1", "1", "$2.50"), listOf(text(R.id.txtToppingsLeft), text(R.id.txtFreeToppingsLeft), price(0)))

        // a row bound again for another topping leaves the first one as it was
        val adapter = list.adapter as ExtraToppingAdapter
        // If rebinding the holder changed the topping it was bound to before, the selection read
        // below would differ.
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 2)

        extra.findViewById<View>(R.id.btnApply).performClick()
        assertEquals(ExtraToppingListActivity.RES_SUCCESS, shadowOf(extra).resultCode)
        val back = shadowOf(extra).resultIntent.getParcelableExtra<OOGroupedExtraTopping>(ExtraToppingListActivity.BDL_GROUPED_EXTRA)!!
        // Only Pepperoni is still selected, and it stays paid even though the free slot came back,
        // so a freed slot does not pass to a topping already picked.
        assertEquals(listOf("PEP" to false), back.extraToppings.filter { it.isSelected }.map { it.plu to it.isFree })
    }
}
