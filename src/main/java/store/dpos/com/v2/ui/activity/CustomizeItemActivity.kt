/*
 * Lets the customer build one item by picking an option, unticking default toppings and choosing
 * extras group by group, with the total recomputed on option, quantity and extra changes. onCreate
 * reads the item and init builds the views from its item_options and item_groups; selectedOption,
 * removedToppings and extraGroups hold the choices until addItem calls buildCartItems. Each extra
 * group is edited in ExtraToppingListActivity, and its returned copy replaces the group at
 * editedGroup.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.LinearLayoutManager
import android.text.Html

import kotlinx.android.synthetic.main.activity_customize_item.*

import store.dpos.com.R
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.OOExtraTopping
import store.dpos.com.v2.model.menu.OOGroupedExtraTopping
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.OOMenuItemGroup
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.adapter.ItemOptionAdapter
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartIdGenerator
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

/**
 * Builds an item with its option, the toppings it comes with (each can be taken off) and extra
 * toppings picked per group in ExtraToppingListActivity. The result is the main cart line followed
 * by its toppings (parent_id = the main line's cart_id; taken-off toppings have count 0). A menu
 * item goes into the cart; a deal's item (BDL_DEAL_MENU_ITEM) or a BDL_RETURN_ITEM item goes back
 * to the caller.
 */
class CustomizeItemActivity : BaseActivity(), ItemOptionAdapter.OnOptionItemClickListener {

    companion object {
        const val BDL_MENU_ITEM = "BDL_MENU_ITEM"
        const val BDL_MENU_ID = "BDL_MENU_ID"
        const val BDL_ALLOW_CUSTOMIZE = "BDL_ALLOW_CUSTOMIZE"
        const val BDL_ALLOW_ADDITION = "BDL_ALLOW_ADDITION"
        const val BDL_RETURN_ITEM = "BDL_RETURN_ITEM"
        const val BDL_DEAL_MENU_ITEM = "BDL_DEAL_MENU_ITEM"
        const val BDL_DEAL_CHARGEABLE = "BDL_DEAL_CHARGEABLE"
        const val BDL_HALF_TOPPING_PRICE = "BDL_HALF_TOPPING_PRICE"
        const val BDL_IS_FREE_DEAL = "BDL_IS_FREE_DEAL"
        const val BDL_AUTO_ITEM_HAS_OPTION = "BDL_AUTO_ITEM_HAS_OPTION"
        const val BDL_CART_ITEMS = "BDL_CART_ITEMS"
        const val BDL_CART_ITEM = "BDL_CART_ITEM"

        /**
         * RES_AUTO_ITEM_CUSTOMIZED is returned whenever the screen was opened with
         * BDL_AUTO_ITEM_HAS_OPTION, whatever its value.
         */
        const val RES_ITEM_CUSTOMIZED = 1
        const val RES_AUTO_ITEM_CUSTOMIZED = 2

        const val REQ_EXTRA_TOPPINGS = 1
    }

    /**
     * Set in onCreate before init; with no item the screen finishes and init never runs.
     */
    lateinit var menuItem: OOMenuItem
    var dealMenuItem: DealMenuItem? = null
    var menuId: Long? = null
    var selectedOption: OOMenuItemOption? = null
    /**
     * Quantity of the main line and of each extra line; the minus button never takes it below 1.
     */
    var qty = 1
    val removedToppings = ArrayList<OOMenuItemGroup>()
    /**
     * One group per group_name of the non-default toppings, in order of first appearance; group i
     * has its button at child i + 1 of viewExtraToppings.
     */
    val extraGroups = ArrayList<OOGroupedExtraTopping>()
    private var editedGroup = 0

    /** A deal's item with an option to pick (DealsPageActivity): only that option is chosen. */
    private val isAutoItem get() = intent.hasExtra(BDL_AUTO_ITEM_HAS_OPTION)
    /**
     * Deal items and BDL_RETURN_ITEM items go back to the caller instead of into the cart.
     */
    private val returnsItems get() = dealMenuItem != null || intent.getBooleanExtra(BDL_RETURN_ITEM, false)
    /**
     * When set, each paid extra counts at half its price, e.g. 2.00 adds 1.00.
     */
    private val halfToppingPrice get() = intent.getBooleanExtra(BDL_HALF_TOPPING_PRICE, false)
    /** A deal's item is charged only when its selection is chargeable and the deal is not a free one. */
    private val chargesItem
        get() = dealMenuItem == null || (intent.getBooleanExtra(BDL_DEAL_CHARGEABLE, false) &&
                !intent.getBooleanExtra(BDL_IS_FREE_DEAL, false))

    /** num_toppings above 0 limits the extras, -1 allows none and no value leaves them unlimited. */
    private val toppingLimit: Int
        get() = (menuItem.num_toppings ?: 0).let { if (it != 0) maxOf(it, 0) else extraGroups.sumOf { g -> g.extraToppings.size } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_item)
        dealMenuItem = intent.getParcelableExtra(BDL_DEAL_MENU_ITEM)
        // A deal item arrives as a DealMenuItem and is converted, so the rest of the screen works
        // with OOMenuItem only.
        val item = dealMenuItem?.convertToMenuItem() ?: intent.getParcelableExtra<OOMenuItem>(BDL_MENU_ITEM)
        if (item == null) {
            finish()
            return
        }
        menuItem = item
        menuId = intent.getSerializableExtra(BDL_MENU_ID) as? Long
        init()
    }

    override fun init() {
        txtItemName.text = menuItem.validName
        txtItemDescription.text = Html.fromHtml(menuItem.htmlDescription)
        imgClose.setOnClickListener { finish() }

        val options = menuItem.item_options.orEmpty()
        // An auto item shows options only when BDL_AUTO_ITEM_HAS_OPTION is true; the first option
        // starts selected, so the price includes an option from the start.
        if (options.isNotEmpty() && (!isAutoItem || intent.getBooleanExtra(BDL_AUTO_ITEM_HAS_OPTION, false))) {
            selectedOption = options[0]
            viewOptions.visible()
            rvItemOptions.layoutManager = LinearLayoutManager(this)
            rvItemOptions.adapter = ItemOptionAdapter(options, selectedOption?.id, this)
        }

        val groups = menuItem.item_groups.orEmpty()
        // Default toppings (is_default 1) each get a ticked checkbox; unticking adds the topping
        // to removedToppings and ticking again takes it out. Auto items skip this.
        if (intent.getBooleanExtra(BDL_ALLOW_CUSTOMIZE, true) && !isAutoItem) {
            groups.filter { it.is_default == 1 }.forEach { topping ->
                viewCurrentToppings.visible()
                viewCurrentToppings.addView(AppCompatCheckBox(this).apply {
                    text = topping.description
                    isChecked = true
                    setOnCheckedChangeListener { _, kept ->
                        if (kept) removedToppings.remove(topping) else removedToppings.add(topping)
                    }
                })
            }
        }
        // Extras are offered unless the caller turns them off, the item has disable_additions 1 or
        // it is an auto item.
        if (intent.getBooleanExtra(BDL_ALLOW_ADDITION, true) && menuItem.disable_additions != 1 && !isAutoItem) {
            // Toppings without a group_name share one group titled from the
            // customize_extra_toppings string.
            groups.filter { it.is_default != 1 }.groupBy { it.group_name }.forEach { (name, list) ->
                extraGroups.add(OOGroupedExtraTopping(name ?: getString(R.string.customize_extra_toppings),
                        list.map { OOExtraTopping(it.id, it.plu, it.description, it.price ?: 0.0) }))
            }
            extraGroups.forEachIndexed { index, _ ->
                viewExtraToppings.visible()
                viewExtraToppings.addView(AppCompatButton(this).apply { setOnClickListener { openExtraToppings(index) } })
            }
        }

        viewQty.visibleIf(!returnsItems)
        txtAddQty.setOnClickListener { qty += 1; updateViews() }
        txtMinusQty.setOnClickListener { if (qty > 1) qty -= 1; updateViews() }
        // The add bar is hidden for cart adds while PickupDeliveryFragment.isOffline is set;
        // returning items to a caller still works.
        addToCartView.visibleIf(returnsItems || !PickupDeliveryFragment.isOffline)
        btnAdd.setOnClickListener { addItem() }
        updateTheme()
        updateViews()
    }

    override fun updateTheme() {
        CurrentLocationMgr.setViewButtonTheme(addToCartView)
        CurrentLocationMgr.setCartTextViewColorTheme(txtCartTotal)
        CurrentLocationMgr.setButtonTextColorTheme(btnAdd)
    }

    override fun onOptionItemClicked(option: OOMenuItemOption) {
        selectedOption = option
        updateViews()
    }

    private fun selectedExtras() = extraGroups.flatMap { it.extraToppings }.filter { it.isSelected }

    /** The price of one item as built: the shown total is this times the quantity. */
    private fun unitPrice(): Double {
        // Example: item 10.00, option 2.00 and two paid extras of 1.50 at half price give 10.00 +
        // 2.00 + 0.75 + 0.75 = 13.50; an uncharged deal item starts from 0, leaving 3.50.
        val extras = selectedExtras().filter { !it.isFree }.sumOf { if (halfToppingPrice) it.price / 2 else it.price }
        return (if (chargesItem) menuItem.price ?: 0.0 else 0.0) + (selectedOption?.price ?: 0.0) + extras
    }

    private fun updateViews() {
        txtQty.text = "$qty"
        // The shown total is the unit price times qty, e.g. 13.50 × 2 = 27.00.
        txtCartTotal.text = (unitPrice() * qty).toPriceString()
        extraGroups.forEachIndexed { index, group ->
            (viewExtraToppings.getChildAt(index + 1) as AppCompatButton).text =
                    "${group.name} (${group.extraToppings.count { it.isSelected }})"
        }
    }

    private fun openExtraToppings(index: Int) {
        editedGroup = index
        // Counts span all groups, so the limit is for the whole item: with num_toppings 3 and one
        // extra picked in another group, 2 are left; free ones left subtract extras already marked
        // free in the same way.
        val extras = extraGroups.flatMap { it.extraToppings }
        val i = Intent(this, ExtraToppingListActivity::class.java)
                .putExtra(ExtraToppingListActivity.BDL_GROUPED_EXTRA, extraGroups[index])
                .putExtra(ExtraToppingListActivity.BDL_TOPPINGS_LEFT, toppingLimit - extras.count { it.isSelected })
                .putExtra(ExtraToppingListActivity.BDL_FREE_TOPPINGS_LEFT, (menuItem.num_free_extra ?: 0) - extras.count { it.isFree })
                .putExtra(ExtraToppingListActivity.BDL_HALF_TOPPING_PRICE, halfToppingPrice)
        startActivityForResult(i, REQ_EXTRA_TOPPINGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RES_SUCCESS carries the edited group; any other result keeps the earlier picks.
        if (requestCode == REQ_EXTRA_TOPPINGS && resultCode == ExtraToppingListActivity.RES_SUCCESS) {
            data?.getParcelableExtra<OOGroupedExtraTopping>(ExtraToppingListActivity.BDL_GROUPED_EXTRA)?.let {
                extraGroups[editedGroup] = it
                updateViews()
            }
        }
    }

    /**
     * Extras keep their full price (a half-and-half halves its toppings itself); free ones cost
     * nothing. Each topping line counts once per item.
     */
    private fun buildCartItems(): ArrayList<CartItem> {
        // The line gets a fresh cart_id and the price of the order type set at this moment.
        val main = menuItem.convertToCartItem()
        main.count = qty
        menuId?.let { main.menu_id = it }
        val option = selectedOption
        main.option_id = option?.id?.toString() ?: ""
        main.option_price = option?.price
        option?.id?.let { CartUtil.addOptionToMap(it, option.item_name ?: "") }
        // The option is folded into the line price: 10.00 with a 2.00 option gives 12.00, and an
        // uncharged deal item gives just 2.00. Extras are not added here, as they are lines of
        // their own.
        main.price = (if (chargesItem) main.price ?: 0.0 else 0.0) + (option?.price ?: 0.0)

        val items = arrayListOf(main)
        // Count 0 and price 0 keep these lines out of the total, since shouldIncludePrice needs a
        // count above 0.
        removedToppings.forEach {
            items.add(CartItem(cart_id = CartIdGenerator.generateCartId(), parent_id = main.cart_id, plu = it.plu,
                    description = it.description, count = 0, price = 0.0))
        }
        // Each extra has count qty, so two items with a 1.50 extra add 3.00 through totalPrice; a
        // free extra is priced 0 and left out of the total.
        selectedExtras().forEach {
            items.add(CartItem(cart_id = CartIdGenerator.generateCartId(), parent_id = main.cart_id, plu = it.plu,
                    description = it.description, count = qty, price = if (it.isFree) 0.0 else it.price))
        }
        return items
    }

    private fun addItem() {
        val items = buildCartItems()
        // BDL_RETURN_ITEM callers get only the main line; deal callers get the DealMenuItem with
        // every line.
        if (returnsItems) {
            val data = Intent()
            if (intent.getBooleanExtra(BDL_RETURN_ITEM, false)) {
                data.putExtra(BDL_CART_ITEM, items[0])
            } else {
                data.putExtra(BDL_DEAL_MENU_ITEM, dealMenuItem)
                data.putParcelableArrayListExtra(BDL_CART_ITEMS, items)
            }
            setResult(if (isAutoItem) RES_AUTO_ITEM_CUSTOMIZED else RES_ITEM_CUSTOMIZED, data)
            finish()
            return
        }
        // The loader stays up until CartUtil calls back: success closes the screen, and an error
        // keeps it open and shows the message.
        showLoadingIndicator(R.string.adding_items)
        CartUtil.addItemsToCart(this, items, object : CartUtil.CartCallback {
            override fun onSuccess() {
                hideLoadingIndicator()
                finish()
            }

            override fun onError(error: String) {
                hideLoadingIndicator()
                showMessage(error)
            }
        })
    }
}
