/*
 * Robolectric tests that follow a guest from LoginActivity into MainActivity, through the
 * pickup/delivery page and the menu, and into the cart. The top-level helpers are shared with the
 * other test classes. startMain() clears the location and cart and builds MainActivity from the
 * intent the guest button starts, and openMenu() chooses pickup and waits for the menu. row() and
 * child() find list rows and labelled children in views that have no window. Because each activity
 * is built on its own, the tests feed child screens' results back to their parents through
 * Robolectric's shadows, then read texts, visibilities and the shared CartUtil cart.
 */
package store.dpos.com.v2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import store.dpos.com.R
import store.dpos.com.v2.api.response.StoreInfoResponse
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.ui.activity.CustomizeItemActivity
import store.dpos.com.v2.ui.activity.ExtraToppingListActivity
import store.dpos.com.v2.ui.activity.LoginActivity
import store.dpos.com.v2.ui.activity.MainActivity
import store.dpos.com.v2.ui.fragment.MenuListFragment
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

/** The guest start, then MainActivity on the pickup/delivery screen. */
fun startMain(): MainActivity {
    // The location and the cart are shared singletons, and clearing both gives every caller the
    // same starting point.
    CurrentLocationMgr.currentLocation = null
    CartUtil.resetCart()
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<View>(R.id.btnGuest).performClick()
    // Waits until the guest button has recorded a launch, then builds MainActivity from that same
    // intent so it receives the extras login put in.
    waitFor { shadowOf(login).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
}

/** Chooses pickup and waits for the downloaded menu. */
fun openMenu(main: MainActivity = startMain()): MenuListFragment {
    // A filled pickup estimate shows that the store state has arrived, and only then is pickup
    // tapped.
    waitFor { main.findViewById<TextView>(R.id.txtPickupEst).text.isNotEmpty() }
    main.findViewById<View>(R.id.viewPickup).performClick()
    // The as? cast and ?: 0 keep the condition false while another fragment holds the container or
    // the menu list is still empty.
    waitFor { ((main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MenuListFragment)?.adapter?.menuList?.size ?: 0) > 0 }
    return main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as MenuListFragment
}

/**
 * Returns the first direct child that is a TextView whose text begins with [text], so "Meats" also
 * finds "Meats (2)". No match makes first throw NoSuchElementException, and the cast to T goes
 * unchecked, so a wrong T fails only where the result is used.
 */
fun <T : View> ViewGroup.child(text: String) = (0 until childCount).map { getChildAt(it) }
        .first { it is TextView && it.text.startsWith(text) } as T

/** Row [i] of the list, laying the list out first where no window has yet. */
fun RecyclerView.row(i: Int): View {
    if (findViewHolderForAdapterPosition(i) == null) {
        // An exact 1080 by 1920 measure gives the list a phone-sized area, so the layout manager
        // can create holders for the first rows.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }
    // The lookup is retried until the holder exists, so the !! below does not throw.
    waitFor { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
class OrderingFlowTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    /**
     * A getter that reads CartUtil's cart on each use; orEmpty turns a missing list into an empty
     * one.
     */
    private val items get() = CartUtil.cart.cart_array.items.orEmpty()

    @Test
    fun pickupDeliveryShowsTheStoreState() {
        val main = startMain()
        // The delivery estimate is waited for before both estimates are read.
        waitFor { main.findViewById<TextView>(R.id.txtDeliveryEst).text.isNotEmpty() }
        assertEquals("15 mins. est.", main.findViewById<TextView>(R.id.txtPickupEst).text.toString())
        assertEquals("40 mins. est.", main.findViewById<TextView>(R.id.txtDeliveryEst).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewOnline).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.viewOffline).visibility)
        assertEquals(false, PickupDeliveryFragment.isOffline)

        // The offline view's texts in each state the store can be in (each state hides views the one before showed)
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PickupDeliveryFragment
        // The texts sit in the first child of viewOffline, and shown() lists that box's visible
        // children, writing "countdown" for any child that isn't a TextView.
        val box = main.findViewById<ViewGroup>(R.id.viewOffline).getChildAt(0) as ViewGroup
        fun shown(store: String): List<String> {
            // updateViews is called directly with parsed JSON, so each store state is shown
            // without a server reply.
            fragment.updateViews(storeInfo(store))
            return (0 until box.childCount).map { box.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
                    .map { (it as? TextView)?.text?.toString() ?: "countdown" }
        }
        // Closed with a remaining_time shows the closed texts plus the countdown. Closed with a
        // pre-order start shows the same texts without the countdown. Open but offline shows the
        // offline texts with the store's phone number.
        assertEquals(listOf("The store is closed", "Please check back later", "Online ordering opens soon", "countdown"),
                shown(""""store_open": false, "remaining_time": "01:59:59""""))
        assertEquals(listOf("The store is closed", "Please check back later", "Online ordering opens soon"),
                shown(""""store_open": false, "pre-order": 1, "pre-order_start_time": "10:00:00""""))
        assertEquals(listOf("The store is not taking online orders right now", "You may call the store at 0291234567",
                "Please check back later"), shown(""""store_open": true, "status": "offline""""))
    }

    /**
     * Places the given fields after a default "status": "online", so the offline case names status
     * twice; the expected offline texts show that the later value is the one used.
     */
    private fun storeInfo(store: String) = Gson().fromJson("""{"store": {"status": "online", $store}}""", StoreInfoResponse::class.java)

    @Test
    fun callingTheOfflineStorePlacesTheCallOnlyAfterAllow() {
        // Runs denied first, then granted, each on a fresh MainActivity, so launches recorded in
        // one round do not carry into the next.
        for (answer in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            val main = startMain()
            waitFor { main.findViewById<TextView>(R.id.txtPickupEst).text.isNotEmpty() }
            val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PickupDeliveryFragment
            fragment.updateViews(storeInfo(""""store_open": true, "status": "offline""""))
            main.findViewById<TextView>(R.id.txtOfflineNumber).performClick()

            // Robolectric records a permission request as a started activity with this action,
            // which shows that CALL_PHONE is requested before any call is placed.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
            val request = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
            // The grant is applied to the application before the result arrives, so any later
            // permission check by the app also sees it as granted.
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(main.application).grantPermissions(Manifest.permission.CALL_PHONE)
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            // Denied leaves no started activity, while granted starts ACTION_CALL to the number
            // the offline page shows.
            val call = shadowOf(main).nextStartedActivity
            if (answer == PackageManager.PERMISSION_DENIED) assertNull(call)
            else assertEquals(Intent.ACTION_CALL to "tel:0291234567", call.action to call.dataString)
        }
    }

    @Test
    fun choosingPickupOpensTheStoredMenu() {
        val menu = openMenu()
        assertTrue(PickupDeliveryFragment.isPickup)
        // The category strip has one entry for each of the four sections.
        assertEquals(listOf("Pizzas", "Sides", "Drinks", "Deals"), menu.adapter!!.menuList.map { it.menu?.menu_title })
        assertEquals(listOf("P1", "P2", "P3", "HH"), menu.adapter!!.menuList[0].menu_items!!.map { it.PLU })
        assertEquals(4, menu.view!!.findViewById<RecyclerView>(R.id.rvMenuCategory).adapter!!.itemCount)
    }

    @Test
    fun tappingACategoryBringsItsSectionToTheTop() {
        val menu = openMenu()
        val list = menu.view!!.findViewById<RecyclerView>(R.id.rvMenuList)
        val manager = list.layoutManager as LinearLayoutManager
        val categories = menu.view!!.findViewById<RecyclerView>(R.id.rvMenuCategory)
        fun category(i: Int) = categories.findViewHolderForAdapterPosition(i)?.itemView as? TextView
        // Going to the middle, then the first, then the last section tests scrolling both down and
        // back up, and ends on the last section.
        for (section in listOf(2, 0, 3)) {                                                  // middle, first, last
            categories.row(section).performClick()
            // This is the flat adapter position of the section's header row, which the list should
            // bring into view.
            val header = menu.adapter!!.getAdapterPositionForSectionHeader(section)
            // the header is the first row, or, for a section shorter than the list, the list is at its end with it in view
            waitFor { manager.findFirstVisibleItemPosition() == header ||
                    !list.canScrollVertically(1) && header in manager.findFirstVisibleItemPosition()..manager.findLastCompletelyVisibleItemPosition() }
            // The tapped category is also shown in bold.
            waitFor { category(section)?.typeface?.style == Typeface.BOLD }
        }
        // after the last section, the next scroll re-installs the header callback: the section on top turns bold.
        // Android tells a window's scroll listeners when it draws the next frame; Robolectric draws none, so the test does.
        ReflectionHelpers.callInstanceMethod<Unit>(list.viewTreeObserver, "dispatchOnScrollChanged")
        list.scrollToPosition(0)
        // Scrolling back to the top must make category 0 bold and take the bold off the last one.
        waitFor { category(0)?.typeface?.style == Typeface.BOLD && category(3)?.typeface?.style != Typeface.BOLD }
    }

    @Test
    fun simpleItemGoesIntoTheCart() {
        val menu = openMenu()
        val sides = menu.adapter!!.menuList[1]
        // The item is picked by PLU rather than by position within Sides.
        menu.onItemClicked(sides.menu_items!!.first { it.PLU == "SD1" }, true, false, sides.menu!!.menu_id)
        waitFor { menu.fragmentManager!!.findFragmentByTag("Single Item")?.view != null }
        val dialog = menu.fragmentManager!!.findFragmentByTag("Single Item")!!.view!!
        // One tap on the add-quantity control raises the count from 1 to 2 before adding.
        dialog.findViewById<View>(R.id.txtAddQty).performClick()
        dialog.findViewById<View>(R.id.btnAdd).performClick()
        // The cart is read only after the dialog fragment has gone.
        waitFor { menu.fragmentManager!!.findFragmentByTag("Single Item") == null }

        assertEquals(listOf("SD1"), items.map { it.plu })
        assertEquals(2, items[0].count)
        // 2 × 5.00 = 10.00, and the badge shows 2 for one line, so it counts units rather than
        // lines.
        assertEquals(10.0, CartUtil.cart.cart_array.total, 0.001)
        assertEquals("2", menu.view!!.findViewById<TextView>(R.id.txtCartQty).text.toString())
    }

    @Test
    fun customizedItemWithAnExtraToppingGoesIntoTheCart() {
        val menu = openMenu()
        val pizzas = menu.adapter!!.menuList[0]
        menu.onItemClicked(pizzas.menu_items!![0], true, true, pizzas.menu!!.menu_id)
        // The tap records a launch of CustomizeItemActivity, and the test builds that activity
        // from the recorded intent.
        val customize = Robolectric.buildActivity(CustomizeItemActivity::class.java,
                shadowOf(menu.activity!!).nextStartedActivity).setup().get()
        customize.findViewById<RecyclerView>(R.id.rvItemOptions).row(1).performClick()      // Large +$4
        // Unticking Basil takes a base topping off, and it reaches the cart as a zero-count,
        // zero-price line.
        customize.findViewById<ViewGroup>(R.id.viewCurrentToppings).child<CheckBox>("Basil").performClick()
        val meats = customize.findViewById<ViewGroup>(R.id.viewExtraToppings).child<TextView>("Meats")
        meats.performClick()

        val open = shadowOf(customize).nextStartedActivityForResult
        // The launch passes the allowance of 6 more toppings, 1 of them free.
        assertEquals(6, open.intent.getIntExtra(ExtraToppingListActivity.BDL_TOPPINGS_LEFT, 0))
        assertEquals(1, open.intent.getIntExtra(ExtraToppingListActivity.BDL_FREE_TOPPINGS_LEFT, 0))
        val extra = Robolectric.buildActivity(ExtraToppingListActivity::class.java, open.intent).setup().get()
        val list = extra.findViewById<RecyclerView>(R.id.rvExtraToppings)
        list.row(0).performClick()                                                             // Ham, free
        list.row(1).performClick()                                                             // Pepperoni
        extra.findViewById<View>(R.id.btnApply).performClick()
        // The topping list's result is fed back to the customise screen by hand, because the two
        // activities are built separately.
        shadowOf(customize).callOnActivityResult(open.requestCode, shadowOf(extra).resultCode, shadowOf(extra).resultIntent)

        assertEquals("Meats (2)", meats.text.toString())
        // 16.00 for the Large Margherita plus 2.50 for Pepperoni; Ham is free and Basil adds
        // nothing.
        assertEquals("$18.50", customize.findViewById<TextView>(R.id.txtCartTotal).text.toString())
        customize.findViewById<View>(R.id.btnAdd).performClick()
        waitFor { customize.isFinishing }

        val main: CartItem = items[0]
        // Option "2" is what row 1 selected, and the main line holds 12.00 + 4.00 = 16.00.
        assertEquals("P1" to "2", main.plu to main.option_id)
        assertEquals(16.0, main.price!!, 0.001)
        assertEquals(listOf(Triple("BAS", 0, 0.0), Triple("HAM", 1, 0.0), Triple("PEP", 1, 2.5)),
                items.drop(1).map { Triple(it.plu, it.count, it.price) })
        // Every topping line, including the unticked Basil, points at the pizza line.
        assertTrue(items.drop(1).all { it.parent_id == main.cart_id })
        assertEquals(18.5, CartUtil.cart.cart_array.total, 0.001)
    }
}
