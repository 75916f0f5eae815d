/*
 * Lets the user pick one item from a deal's list of menu items and returns that choice, with its
 * cart items, to the calling screen. The menu items and deal settings arrive as intent extras in
 * onCreate. The default result is set next, and init then applies the discount before it builds
 * the list adapter. A tap either opens CustomizeItemActivity for items that can be customized and
 * waits for its result, or wraps the item as one cart item. Both paths end in processItem, which
 * packs a SelectedDealItem and finishes with RES_ITEM_SELECTED.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_item_selector.*
import store.dpos.com.R
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.deal.SelectedDealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.adapter.ItemSelectionAdapter

class ItemSelectorActivity : AppCompatActivity(), ItemSelectionAdapter.OnItemSelectedListener {
    var menuItems: List<DealMenuItem>? = null
    var checkRemainingToppings = false
    var remainingToppings = 0
    var discountPercent = 0.0
    var discountValue = 0.0
    var isChargeable = false
    var halfToppingPrice = false
    var isFreeDeal = false
    var itemHasDiscount = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_selector)
        menuItems = intent.getParcelableArrayListExtra(BDL_MENU_ITEMS)
        checkRemainingToppings = intent.getBooleanExtra(BDL_CHECK_REMAINING_TOPPINGS, false)
        remainingToppings = intent.getIntExtra(BDL_REMAINING_TOPPINGS, 0)
        discountPercent = intent.getDoubleExtra(BDL_DISCOUNT_PERCENT, 0.0)
        discountValue = intent.getDoubleExtra(BDL_DISCOUNT_VALUE, 0.0)
        isFreeDeal = intent.getBooleanExtra(BDL_IS_FREE_DEAL, false)
        isChargeable = intent.getBooleanExtra(BDL_DEAL_CHARGEABLE, false)
        halfToppingPrice = intent.getBooleanExtra(BDL_HALF_TOPPING_PRICE, false)
        // RES_NO_ITEM is the default, so leaving through back, imgClose or a missing item list
        // reports no selection; only processItem replaces it.
        setResult(RES_NO_ITEM)
        if (menuItems != null)
            init()
        else finish()
    }

    fun init() {
        imgClose.setOnClickListener { finish() }
        // updatePrice must run before the adapter is built, because it sets itemHasDiscount, which
        // is passed to the adapter constructor as a plain Boolean; it also changes the prices on
        // the list's items in place.
        updatePrice(menuItems)
        rvItemSelections.layoutManager = LinearLayoutManager(this)
        val adapter = ItemSelectionAdapter(
            this,
            isChargeable,
            itemHasDiscount,
            menuItems!!,
            this
        )
        rvItemSelections.adapter = adapter
    }

    // Applies the deal discount (a fixed value takes precedence over a percentage) to each item's prices, never below zero.
    fun updatePrice(menuItem: List<DealMenuItem>?) {
        // With an empty list, itemHasDiscount stays false; the discount test does not depend on
        // the item, so every pass writes the same value.
        if(menuItem!=null){
            for (item in menuItem){
                // A null price is treated as 0.0 and is written back as 0.0 when a discount
                // applies.
                val shop = item.sellShop ?: 0.0
                val delivery = item.sellDelivery?: 0.0

                if(discountPercent > 0 || discountValue > 0){
                    val discountShop:Double
                    val discountDelivery:Double

                    if(discountValue > 0){
                        // Example: discountValue 2.0, shop 5.0 and delivery 1.5 give 3.0 and -0.5,
                        // and the negative result is clamped to 0.0 below.
                        discountShop = shop - discountValue
                        discountDelivery = delivery - discountValue
                    }else{
                        // Example: discountPercent 10 and shop 8.0 give 8.0 - 0.1 * 8.0 = 7.2.
                        discountShop = shop - discountPercent / 100 * shop
                        discountDelivery = delivery - discountPercent / 100 * delivery
                    }

                    item.sellShop = if(discountShop >= 0.0) discountShop else 0.0
                    item.sellDelivery = if(discountDelivery >=0.0) discountDelivery else 0.0
                    itemHasDiscount = true
                }else{
                    itemHasDiscount = false
                }
            }
        }
    }

    override fun onItemSelected(menuItem: DealMenuItem) {
        if (menuItem.canCustomize()) {
            if (checkRemainingToppings)
                // When remaining toppings are checked, the item's num_toppings is overwritten with
                // the count left, or with -1 when the count is zero or below.
                menuItem.num_toppings =
                    if (remainingToppings > 0)
                        remainingToppings
                    else -1

            val intent = Intent(this, CustomizeItemActivity::class.java)
            intent.putExtra(CustomizeItemActivity.BDL_DEAL_MENU_ITEM, menuItem)
            intent.putExtra(CustomizeItemActivity.BDL_DEAL_CHARGEABLE, isChargeable)
            intent.putExtra(CustomizeItemActivity.BDL_HALF_TOPPING_PRICE, halfToppingPrice)
            intent.putExtra(CustomizeItemActivity.BDL_IS_FREE_DEAL, isFreeDeal)
            startActivityForResult(intent, REQ_CUSTOMIZE_ITEM)
        } else {
            // A non-customizable item becomes a single cart item with count 1 and is returned at
            // once.
            processItem(menuItem, arrayListOf(menuItem.convertToMenuItem().convertToCartItem().apply { this.count = 1 }))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code is ignored, so the list stays open and the user can choose again.
        if (requestCode == REQ_CUSTOMIZE_ITEM && resultCode == CustomizeItemActivity.RES_ITEM_CUSTOMIZED) {
            val dealItem = data?.getParcelableExtra<DealMenuItem>(CustomizeItemActivity.BDL_DEAL_MENU_ITEM)
            val cartItems = data?.getParcelableArrayListExtra<CartItem>(CustomizeItemActivity.BDL_CART_ITEMS)
            // Both extras are required; if either is missing, nothing is returned and the screen
            // stays open.
            if (dealItem != null && cartItems != null)
                processItem(dealItem, cartItems)
        }
    }

    fun processItem(menuItem: DealMenuItem, cartItems: List<CartItem>) {
        val intent = Intent()
        intent.putExtra(BDL_SELECTED_DEAL_ITEMS, SelectedDealItem(menuItem, cartItems))
        setResult(RES_ITEM_SELECTED, intent)
        finish()
    }

    companion object {
        val BDL_MENU_ITEMS = "BDL_MENU_ITEMS"
        val BDL_SELECTED_DEAL_ITEMS = "BDL_SELECTED_DEAL_ITEMS"
        val BDL_DEAL_CHARGEABLE = "BDL_DEAL_CHARGEABLE"
        val BDL_CHECK_REMAINING_TOPPINGS = "BDL_CHECK_REMAINING_TOPPINGS"
        val BDL_HALF_TOPPING_PRICE = "BDL_HALF_TOPPING_PRICE"
        val BDL_REMAINING_TOPPINGS = "BDL_REMAINING_TOPPINGS"
        val BDL_DISCOUNT_PERCENT = "BDL_DISCOUNT_PERCENT"
        val BDL_DISCOUNT_VALUE = "BDL_DISCOUNT_VALUE"
        val BDL_IS_FREE_DEAL = "BDL_IS_FREE_DEAL"

        val REQ_CUSTOMIZE_ITEM = 0

        /**
         * 0 is also the value of Activity.RESULT_CANCELED, so a cancellation by the system reads
         * as no item.
         */
        val RES_NO_ITEM = 0
        val RES_ITEM_SELECTED = 1
    }

}
