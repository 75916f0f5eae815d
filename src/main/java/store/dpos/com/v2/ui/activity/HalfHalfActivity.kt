/*
 * Lets the user build one half-and-half item from two separately chosen halves and adds both
 * halves to the cart as a single priced unit. The presenter pushes sizes, options, items and
 * topping rules into the activity through the view callbacks. Tapping a half starts
 * ItemSelectorActivity, and the result returns through onActivityResult into firstSelection or
 * secondSelection, chosen by isFirsthalf. Each selection change reruns updatePrice and
 * updateButton, and picking a new size clears both halves. On add, the combined base price goes on
 * the first half's base cart item, and both halves are tagged with one shared sub id.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Html

import com.squareup.picasso.Picasso

import dagger.android.AndroidInjection

import io.reactivex.Observable

import java.io.Serializable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_half_half.*

import store.dpos.com.R
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.deal.SelectedDealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.adapter.HalfHalfItemOptionAdapter
import store.dpos.com.v2.ui.adapter.HalfHalfSizeAdapter
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.HalfHalfContract
import store.dpos.com.v2.util.CartIdGenerator
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

class HalfHalfActivity : BaseActivity(),
    HalfHalfContract.View,
    HasPresenter,
    HalfHalfSizeAdapter.OnSizeClickListener,
    HalfHalfItemOptionAdapter.OnOptionItemClickListener {
    @Inject
    lateinit var presenter: HalfHalfContract.Presenter

    /**
     * Null while options are hidden; showOptions defaults it to the first option, and its price is
     * added to the base price.
     */
    var selectedOption: OOMenuItemOption? = null
    var selectedSize: String? = null
    var firstSelection: SelectedDealItem? = null
    var secondSelection: SelectedDealItem? = null
    /**
     * Remembers which half the pending ItemSelectorActivity launch is for, so updateSelection
     * knows where to store the result.
     */
    var isFirsthalf = true
    /**
     * Topping limit shared by both halves; useGreaterScheme picks max instead of average, and
     * halfToppingsPrice halves each topping's cost.
     */
    var maxToppings = 0
    var useGreaterScheme = false
    var halfToppingsPrice = false
    var surchargePrice = 0.0
    /**
     * Base price of the combined item without toppings; updatePrice recomputes it and
     * verifyThenAdd writes it to the first half's base cart item.
     */
    var price = 0.0
    var sizeAdapter: HalfHalfSizeAdapter? = null
    var optionAdapter: HalfHalfItemOptionAdapter? = null

    /**
     * Read from the launching intent and copied onto both base cart items when adding.
     */
    var disable_from_discount: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so presenter is set by the time init calls
        // attachView.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_half_half)
        disable_from_discount = intent?.getStringExtra(BDL_DISABLE_DISCOUNT)
        init()
    }

    override fun init() {
        rvItemOptions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvPizzaSize.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imgClose.setOnClickListener { showExitDialog() }
        presenter.attachView()
        // While the store is offline the add button is hidden and the closed message is shown
        // instead.
        btnAdd.visibleIf(!PickupDeliveryFragment.isOffline)
        txtStoreIsClosed.visibleIf(PickupDeliveryFragment.isOffline)
        txtStoreIsClosed.setText(PickupDeliveryFragment.storeClosedString)
        updateTheme()
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Leaves at once when nothing is chosen; otherwise asks for confirmation so a half-built item
     * isn't lost by accident.
     */
    private fun showExitDialog() {
        if (firstSelection == null && secondSelection == null)
            finish()
        else
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.confirm_action)
                .setMessage(R.string.cancel_selection)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    finish()
                }
                .create().show()
    }

    override fun updateTheme() {
        updateButton()
    }

    /**
     * Both half views capture the same selections list, so each half picks from identical items.
     */
    override fun updateItems(selections: List<DealMenuItem>) {
        viewPizzaSelector.visible()
        txtNoItems.gone()
        viewFirstHalf.setOnClickListener { onSelectHalf(selections, true) }
        viewSecondHalf.setOnClickListener { onSelectHalf(selections, false) }
        btnAdd.setOnClickListener { verifyThenAdd() }
    }

    /**
     * Both halves must be chosen; the cart work runs inside Observable.fromCallable, the loading
     * indicator appears on subscribe and the cart callback hides it.
     */
    private fun verifyThenAdd() {
        if (firstSelection == null || secondSelection == null)
            showMessage(R.string.complete_selection)
        else
            Observable.fromCallable {
                val list = mutableListOf<CartItem>()
                val one = firstSelection!!.cartItems[0]
                val two = secondSelection!!.cartItems[0]
                val subId = CartIdGenerator.generateCartId()
                // Passing true rewrites each topping cart item's price with its possibly halved
                // total, so toppings carry their own price into the cart.
                getToppingPrice(firstSelection!!.cartItems, true)
                getToppingPrice(secondSelection!!.cartItems, true)

                // Registers the chosen option's id and name with CartUtil before the id is set on
                // the first half.
                selectedOption?.id?.let { CartUtil.addOptionToMap(it, selectedOption!!.item_name ?: "") }
                one.option_id = selectedOption?.id?.toString()
                one.disable_discount = disable_from_discount
                // The whole base price sits on the first half and the second is zeroed, so the
                // pair is charged once: halves 12 and 10 averaged, option 2, surcharge 1 gives
                // one.price 14, two.price 0.
                one.price = price
                one.sub_id = subId
                one.half_half = 1
                two.price = 0.0
                two.disable_discount = disable_from_discount
                two.sub_id = subId
                two.half_half = 1
                list.addAll(firstSelection!!.cartItems)
                list.addAll(secondSelection!!.cartItems)
                CartUtil.addItemsToCart(this, list, object : CartUtil.CartCallback {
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
                .defaultSubscribeAndObserve()
                .doOnSubscribe { showLoadingIndicator(R.string.adding_item) }
                .subscribe()
    }


    /**
     * Only stores the rules; the displayed price picks them up on the next updatePrice call.
     */
    override fun updateMaxToppingsAndScheme(maxToppings: Int, surchargePrice: Double, useGreaterScheme: Boolean, halfToppingsPrice: Boolean) {
        this.maxToppings = maxToppings
        this.useGreaterScheme = useGreaterScheme
        this.halfToppingsPrice = halfToppingsPrice
        this.surchargePrice = surchargePrice
    }

    /**
     * Empty text when the surcharge is zero or negative.
     */
    private fun getSurchargeText() =
        if(surchargePrice > 0)
            "(includes ${surchargePrice.toPriceString()} surcharge)"
        else
            ""

    /**
     * The items are copied into a new list before being put as Serializable; the selector's
     * remaining toppings are maxToppings minus the other half's toppings, e.g. 6 minus 3 passes 3.
     */
    private fun onSelectHalf(items: List<DealMenuItem>, isFirsthalf: Boolean) {
        this.isFirsthalf = isFirsthalf
        val i = Intent(this, ItemSelectorActivity::class.java)
        val passItems = mutableListOf<DealMenuItem>()
        passItems.addAll(items)
        i.putExtra(ItemSelectorActivity.BDL_MENU_ITEMS, passItems as Serializable)
        i.putExtra(ItemSelectorActivity.BDL_CHECK_REMAINING_TOPPINGS, true)
        val currentToppings = checkOtherToppings(isFirsthalf)
        i.putExtra(ItemSelectorActivity.BDL_REMAINING_TOPPINGS, maxToppings - currentToppings)
        i.putExtra(ItemSelectorActivity.BDL_HALF_TOPPING_PRICE, halfToppingsPrice)
        startActivityForResult(i, REQ_DEAL_ITEM)
    }

    /**
     * Counts the other half's cart items with count above zero, minus one for the base item, and
     * never returns below zero; an unselected other half gives 0. Four counted items give 3.
     */
    private fun checkOtherToppings(isFirsthalf: Boolean): Int {
        val other = if(isFirsthalf)
            secondSelection
        else
            firstSelection

        // The first cart item is the base item; the rest are toppings
        val length = (other?.cartItems?.filter { it.count ?: 0 > 0 }?.size?.minus(1)) ?: 0
        return if(length > 0)
            length
        else
            0
    }

    /**
     * Any other request or result code, such as a cancelled selector, leaves both halves
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_DEAL_ITEM && resultCode == ItemSelectorActivity.RES_ITEM_SELECTED) {
            val selectedItem = data?.getParcelableExtra<SelectedDealItem>(ItemSelectorActivity.BDL_SELECTED_DEAL_ITEMS)
            if (selectedItem != null)
                updateSelection(selectedItem)
        }
    }

    private fun updateSelection(selectedDealItem: SelectedDealItem) {
        if (isFirsthalf)
            firstSelection = selectedDealItem
        else
            secondSelection = selectedDealItem
        updateSelectionViews()
    }

    /**
     * Halves that are still null get their placeholder image, gray arrow and prompt text; a chosen
     * half loads its image only when media_url is non-empty.
     */
    private fun updateSelectionViews() {
        if (firstSelection == null) {
            imgFirstHalf.setImageResource(R.drawable.first_half)
            imgArrowFirst.setImageResource(R.drawable.arrow_gray)
            txtFirstHalf.setText(R.string.select_your_first_half)
        }
        if (secondSelection == null) {
            imgSecondHalf.setImageResource(R.drawable.second_half)
            imgArrowSecond.setImageResource(R.drawable.arrow_gray)
            txtSecondHalf.setText(R.string.select_your_second_half)
        }
        firstSelection?.let {
            if (it.dealItem.media_url?.length ?: 0 > 0)
                Picasso.with(this)
                    .load(it.dealItem.fullImageURL)
                    .fit()
                    .centerCrop()
                    .into(imgFirstHalf)
            imgArrowFirst.setImageResource(R.drawable.ic_check)
            txtFirstHalf.text = Html.fromHtml(it.dealItem.validDealItemName)
        }
        secondSelection?.let {
            if (it.dealItem.media_url?.length ?: 0 > 0)
                Picasso.with(this)
                    .load(it.dealItem.fullImageURL)
                    .fit()
                    .centerCrop()
                    .into(imgSecondHalf)
            imgArrowSecond.setImageResource(R.drawable.ic_check)
            txtSecondHalf.text = Html.fromHtml(it.dealItem.validDealItemName)
        }
        updatePrice()
        updateButton()
    }

    /**
     * The add button keeps the disabled theme until both halves exist, matching the check in
     * verifyThenAdd.
     */
    private fun updateButton() {
        if (firstSelection == null || secondSelection == null)
            CurrentLocationMgr.setDisabledButtonTheme(btnAdd)
        else
            CurrentLocationMgr.setButtonTheme(btnAdd)
    }

    /**
     * Halves priced 12.00 and 10.00 give 12.00 under the greater scheme, or 11.00 as the average,
     * before the option price and surcharge are added.
     */
    private fun updatePrice() {
        val one = firstSelection?.dealItem?.price ?: 0.0
        val two = secondSelection?.dealItem?.price ?: 0.0

        price = if (useGreaterScheme)
            Math.max(one, two)
        else
            (one + two) / 2
        price += selectedOption?.price ?: 0.0
        price += surchargePrice
        // Toppings are only shown here; they keep their own price on their cart items
        var displayPrice = price
        displayPrice += getToppingPrice(firstSelection?.cartItems, false)
        displayPrice += getToppingPrice(secondSelection?.cartItems, false)
        // Toppings count toward the shown price only; the %.2f format follows the device's default
        // locale.
        txtItemPrice.text = String.format("$%.2f", displayPrice)
        txtItemSurcharge.text = getSurchargeText()
    }

    /**
     * Index 0 is the base item, so only indices 1 and up are summed; with halfToppingsPrice a
     * positive total of 3.00 counts as 1.50. With updatePricing true each topping's price field is
     * overwritten, so updatePrice passes false to leave the cart items untouched.
     */
    fun getToppingPrice(cartItems: List<CartItem>?, updatePricing: Boolean): Double {
        var price = 0.0
        cartItems?.let {
            val size = it.size
            if (size > 1) {
                for (i in 1..size - 1) {
                    val cartItem = it[i]
                    var addPrice = cartItem.totalPrice
                    if (halfToppingsPrice && cartItem.totalPrice > 0) {
                        addPrice = cartItem.totalPrice / 2
                    }
                    if (updatePricing)
                        cartItem.price = addPrice
                    price += addPrice
                }
            }
        }
        return price
    }

    /**
     * Both halves are cleared because their items were picked for the previous size, and the views
     * and price reset through updateSelectionViews.
     */
    override fun updateSelectedSize(size: String) {
        selectedSize = size
        this.sizeAdapter?.updateSelectedSize(size)
        secondSelection = null
        firstSelection = null
        updateSelectionViews()
    }

    /**
     * Only records the size and hands it to the presenter; clearing the halves happens in
     * updateSelectedSize.
     */
    override fun onSizeClicked(size: String) {
        this.selectedSize = size
        presenter.selectSize(size)
    }

    /**
     * Switching option reprices immediately, since the option's price is part of the base price.
     */
    override fun onOptionItemClicked(option: OOMenuItemOption) {
        this.selectedOption = option
        updatePrice()
    }

    override fun showSizes(size: List<String>) {
        viewPizzaSize.visible()
        if (this.sizeAdapter == null) {
            this.sizeAdapter = HalfHalfSizeAdapter(size, null, this)
            rvPizzaSize.adapter = this.sizeAdapter
        } else {
            this.sizeAdapter?.setSizes(size)
            this.sizeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * When no option is selected yet, options must be non-empty because options[0] is read. A
     * reused adapter keeps the selected id it was created with; only its items are replaced.
     */
    override fun showOptions(options: List<OOMenuItemOption>) {
        viewItemOptions.visible()
        if (selectedOption == null)
            selectedOption = options[0]

        if (this.optionAdapter == null) {
            this.optionAdapter = HalfHalfItemOptionAdapter(options, selectedOption?.id, this)
            rvItemOptions.adapter = this.optionAdapter
        } else {
            this.optionAdapter?.setOptionItems(options)
            this.optionAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Clearing the option drops its price from the base price on the immediate recompute.
     */
    override fun hideOptions() {
        viewItemOptions.gone()
        selectedOption = null
        updatePrice()
    }

    override fun hideItems() {
        viewPizzaSelector.gone()
    }

    /**
     * Hides the pizza selector along with showing the empty message.
     */
    override fun showNoItems() {
        txtNoItems.visible()
        hideItems()
    }

    override fun showMainLoader() {
        pbHalfHalf?.visible()
    }

    override fun showItemLoader() {
        pbPizzaSelector?.visible()
    }

    override fun hideMainLoader() {
        pbHalfHalf?.gone()
    }

    override fun hideItemLoader() {
        pbPizzaSelector?.gone()
    }

    override fun getPresenter(): BaseContract.Presenter =
        presenter

    companion object {
        /**
         * REQ_DEAL_ITEM is the request code checked in onActivityResult; BDL_DISABLE_DISCOUNT is
         * the extra key read in onCreate.
         */
        val REQ_DEAL_ITEM = 0
        val BDL_DISABLE_DISCOUNT = "BDL_DISABLE_DISCOUNT"
    }
}
