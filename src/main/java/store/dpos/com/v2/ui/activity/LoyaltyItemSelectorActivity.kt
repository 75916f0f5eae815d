/*
 * Lets the user pick a menu item to claim as a free loyalty reward and adds it to the shared cart.
 * onCreate requires both the item list and the LoyaltyProgram extras, and otherwise finishes with
 * RES_DEFAULT. Items with no groups and no options go straight to addItemToCart. Other items open
 * CustomizeItemActivity first, and the CartItem it returns follows the same path. On success the
 * result is RES_ITEM_ADDED and the screen closes; on error a message shows and the screen stays
 * open.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_item_selector.*
import store.dpos.com.R
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.loyalty.program.LoyaltyProgram
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.adapter.LoyaltyItemSelectionAdapter
import store.dpos.com.v2.util.CartUtil

class LoyaltyItemSelectorActivity : BaseActivity(), LoyaltyItemSelectionAdapter.OnItemSelectedListener {
    var menuItems: List<OOMenuItem>? = null
    var loyaltyProgram: LoyaltyProgram? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_selector)
        // RES_DEFAULT stays the result unless the cart add succeeds.
        setResult(RES_DEFAULT)
        menuItems = intent.getParcelableArrayListExtra(BDL_MENU_ITEMS)
        loyaltyProgram = intent.getParcelableExtra(BDL_LOYALTY_PROGRAM)
        // init relies on this check, since resetList uses menuItems!!.
        if (menuItems != null && loyaltyProgram != null)
            init()
        else finish()
    }

    override fun init() {
        imgClose.setOnClickListener { finish() }
        rvItemSelections.layoutManager = LinearLayoutManager(this)
        resetList()
    }

    private fun resetList() {
        val adapter = LoyaltyItemSelectionAdapter(
            this,
            menuItems!!,
            this
        )
        rvItemSelections.adapter = adapter
    }

    override fun onItemSelected(menuItem: OOMenuItem) {
        // Only an item with neither groups nor options skips customization.
        if (!menuItem.hasItemGroups() && !menuItem.hasItemOptions()) {
            addItemToCart(menuItem.convertToCartItem())
        } else {
            val intent = Intent(this, CustomizeItemActivity::class.java)
            intent.putExtra(CustomizeItemActivity.BDL_MENU_ITEM, menuItem)
            // These flags turn off addition and customization and ask for the item back, which
            // onActivityResult reads from BDL_CART_ITEM.
            intent.putExtra(CustomizeItemActivity.BDL_ALLOW_ADDITION, false)
            intent.putExtra(CustomizeItemActivity.BDL_ALLOW_CUSTOMIZE, false)
            intent.putExtra(CustomizeItemActivity.BDL_RETURN_ITEM, true)
            startActivityForResult(intent, REQ_CUSTOMIZE_ITEM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CUSTOMIZE_ITEM && resultCode == CustomizeItemActivity.RES_ITEM_CUSTOMIZED) {
            val cartItem = data?.getParcelableExtra<CartItem>(CustomizeItemActivity.BDL_CART_ITEM)
            if (cartItem != null)
                addItemToCart(cartItem)

        }
    }

    // Adds the item as a free loyalty reward and links the program to the cart.
    private fun addItemToCart(cartItem: CartItem) {
        cartItem.price = 0.0
        cartItem.count = 1
        cartItem.loyalty_reward = "1"

        // The program is attached to the shared cart before the add call, and stays attached if
        // the call fails.
        CartUtil.cart.cart_array.loyaltyProgram = loyaltyProgram

        // The indicator is hidden in both callbacks, so every outcome clears it.
        showLoadingIndicator(R.string.claiming_reward)
        CartUtil.addItemsToCart(this, arrayListOf(cartItem), object:
            CartUtil.CartCallback {
            override fun onSuccess() {
                hideLoadingIndicator()
                setResult(RES_ITEM_ADDED)
                finish()
            }

            // The result remains RES_DEFAULT, and the user can tap an item again to retry.
            override fun onError(error: String) {
                hideLoadingIndicator()
                showMessage(error)
            }
        })
    }

    override fun updateTheme() {}

    companion object {
        val REQ_CUSTOMIZE_ITEM = 0

        val BDL_MENU_ITEMS = "BDL_MENU_ITEMS"
        val BDL_LOYALTY_PROGRAM = "BDL_LOYALTY_PROGRAM"

        val RES_DEFAULT = 0
        val RES_ITEM_ADDED = 1
    }


}
