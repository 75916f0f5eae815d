/*
 * Tests cart totals and the grouped cart view through CartUtil's shared cart under Robolectric.
 * Lines are appended to the item list and then passed to updateItemsFromCart. The tree of parent
 * and child lines is read back. Removals go through removeItemFromCart, so children and
 * half-and-half partners leave together. The plain Application is configured so the app's own
 * Application class does not run.
 */
package store.dpos.com.v2.model.cart

import android.app.Application
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import store.dpos.com.v2.util.CartUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CartArrayTest {

    /**
     * parent places the line under another line's cart_id; the description equals the id so names
     * can be asserted.
     */
    private fun line(id: String, price: Double, count: Int = 1, parent: String? = null) =
            CartItem(cart_id = id, parent_id = parent, description = id, count = count, price = price)

    private fun add(vararg lines: CartItem) {
        CartUtil.cart.cart_array.items!!.addAll(lines)
        CartUtil.updateItemsFromCart(lines.toList(), true, null)
    }

    private val cart get() = CartUtil.cart.cart_array

    /**
     * CartUtil holds one cart for the process, so each test starts from an emptied one.
     */
    @Before
    fun reset() {
        CartUtil.menuHttp = null
        CartUtil.resetCart()
    }

    @Test
    fun totalsAndDiscountablePartFollowAddRemoveAndRecount() {
        val deal = line("deal", 0.0).apply { special = 1 }
        add(deal, line("pizza", 12.5, parent = "deal"), line("cheese", 1.5, parent = "pizza"),
                line("onion", 1.0, count = 0, parent = "pizza"))
        add(line("tip", 3.0).apply { drivers_tip = "1" })
        // 12.5 + 1.5 + 3.0 tip = 17.0. The onion with count 0 adds nothing, and the deal line
        // costs 0.
        assertEquals(17.0, cart.total, 0.001)
        // The tip is kept out of the discountable part: 12.5 + 1.5 = 14.0.
        assertEquals(14.0, cart.discountable_total, 0.001)

        // the pizza goes with its toppings
        CartUtil.removeItemFromCart("pizza", null)
        assertEquals(listOf("deal", "tip"), cart.items!!.map { it.cart_id })
        assertEquals(3.0, cart.total, 0.001)
        assertEquals(0.0, cart.discountable_total, 0.001)

        // one line kept from discounts keeps its whole group out of the discountable part
        cart.items!!.addAll(listOf(line("combo", 5.0), line("side", 4.0, parent = "combo").apply { disable_discount = "1" },
                line("burger", 10.0)))
        // Built from JSON with Gson so that is_discount is set as a string.
        cart.items!!.add(Gson().fromJson("""{"cart_id":"d1","count":1,"price":-1.2,"is_discount":"1"}""", CartItem::class.java))
        cart.recountTotal()
        // 3 + 5 + 4 + 10 - 1.2 = 20.8. Only the burger's 10.0 is discountable, because the side
        // keeps its combo out.
        assertEquals(20.8, cart.total, 0.001)
        assertEquals(10.0, cart.discountable_total, 0.001)

        // a lone discount line is taken out by recounting
        CartUtil.removeItemFromCart("d1", null)
        // Back to 3 + 5 + 4 + 10 = 22.0 without the discount line.
        assertEquals(22.0, cart.total, 0.001)
        assertEquals(4, CartUtil.getQtyForView())
    }

    @Test
    fun childNamesAreCutByTheirDecodedLength() {
        val line = ParentCartItem(CartItem(description = "Pizza"), arrayListOf(
                ParentCartItem(CartItem(description = "Fish &amp; Chips &amp; Peas", count = 1)),
                ParentCartItem(CartItem(description = "Pepperoni &amp; Jalapeno &amp; Olives", count = 1))))
        // The second name decodes to 29 characters and is cut to 24 plus "...". The first decodes
        // to 19 and is kept whole although its encoded form has 27, so the cut uses the decoded
        // length.
        assertEquals("+\t\tFish & Chips & Peas\n\n+\t\tPepperoni & Jalapeno & O...\n", line.getSubItemNameString(false).toString())
    }

    @Test
    fun halvesGroupUnderTheirSubIdAndLeaveTogether() {
        CartUtil.addOptionToMap(7L, "Large")
        val one = line("h1", 20.0).apply { sub_id = "s"; half_half = 1; option_id = "7" }
        val two = line("h2", 0.0).apply { sub_id = "s"; half_half = 1 }
        add(one, line("drink", 3.0), two, line("ham", 1.0, parent = "h2"))

        val tree = cart.parentedItemsWithHalfHalf
        // The halves form one group whose id is their sub_id, placed ahead of the drink even
        // though the drink was added between them.
        assertEquals(listOf("s", "drink"), tree.map { it.mainItem.cart_id })
        val half = tree[0]
        assertEquals(listOf("h1", "h2"), half.children.map { it.mainItem.cart_id })
        assertEquals("ham", half.children[1].children.single().mainItem.cart_id)
        assertEquals("$20.00", half.mainItem.validPriceString)
        // The size comes from option 7 of the first half, through the option map.
        assertEquals("Half & Half (Large)", half.getMainItemNameString(false).toString())
        assertEquals("\u00BD h1\n\n\u00BD h2\n\n\t\t\t\t+\t\tham\n", half.getSubItemNameString(false).toString())
        // There is one price line per name line: blank for each half, 1.00 for the ham.
        assertEquals("\n\n\n\n$1.00\n", half.getSubItemPriceString())

        // Removing the group id removes both halves and the ham, leaving the drink's 3.0.
        CartUtil.removeItemFromCart("s", null)
        assertEquals(listOf("drink"), cart.items!!.map { it.cart_id })
        assertEquals(3.0, cart.total, 0.001)
    }
}
