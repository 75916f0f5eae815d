/*
 * Lets the user fill each slot of a deal and add the finished deal to the cart. onCreate reads the
 * menu deal, PLU, promo code and single-promo flag from the launching Intent. init then gives the
 * presenter either the menu deal's PLU or the PLU extra, and the presenter answers through
 * updateView, showSelections, showErrorMessage, updatePickupOnly and updateMinOrder. Tapping a
 * slot stores its order in curSelectionOrder and opens a picker, and onActivityResult writes the
 * returned choice into the adapter at that order. The add button builds cart items in an Rx
 * callable and hands them to CartUtil.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import dagger.android.AndroidInjection

import io.reactivex.Observable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_deals_page.*

import store.dpos.com.R
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.invisible
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.deal.OODeal
import store.dpos.com.v2.model.menu.deal.OODealItem
import store.dpos.com.v2.model.menu.deal.SelectedDealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem
import store.dpos.com.v2.ui.adapter.DealSelectionAdapter
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.DealsPageContract
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

/**
 * Is the presenter's view and also the listener the adapter calls when a slot is tapped.
 */
class DealsPageActivity : BaseActivity(), DealsPageContract.View, HasPresenter,
        DealSelectionAdapter.OnItemSelectedListener {

    @Inject
    lateinit var presenter: DealsPageContract.Presenter

    /**
     * Stays null until showSelections runs, so showExitDialog and buildCartItems treat a null
     * adapter as nothing selected and as incomplete.
     */
    var adapter: DealSelectionAdapter? = null
    /**
     * Used for the cart item only when dealPLU is null or empty.
     */
    var deal: OOMenuItem? = null
    var dealPLU: String? = null
    var promocode: String? = null
    /**
     * Set only in updateView, so in the PLU path buildCartItems would throw on freeDeal!! if the
     * presenter never called updateView.
     */
    var freeDeal: OODeal? = null
    var singlePromocode: String? = null
    /**
     * Whatever the presenter reports, null included, is copied onto the cart item in
     * buildCartItems.
     */
    var minOrder: Double? = null
    val TAG = "DealsPageVw"

    /**
     * The price is made invisible, not gone, so its layout space is kept, and the image loads only
     * when media_url is non-empty.
     */
    override fun updateView(deal: OODeal) {
        txtDealName.text = deal.description
        if (deal.media_url?.isNotEmpty() == true) {
            Picasso.with(this)
                    .load(deal.fullImageURL)
                    .fit()
                    .centerCrop()
                    .into(imgDeal)
        }
        txtDealDescription.gone()
        txtDealPrice.invisible()
        freeDeal = deal
    }

    /**
     * Runs from onCreate after setContentView and after the Intent fields are read, which both the
     * views and the dealPLU check rely on.
     */
    override fun init() {
        rvSelections.layoutManager = LinearLayoutManager(this)
        // While offline the add button is hidden and the store-closed text takes its place.
        btnAdd.visibleIf(!PickupDeliveryFragment.isOffline)
        txtStoreIsClosed.visibleIf(PickupDeliveryFragment.isOffline)
        txtStoreIsClosed.setText(PickupDeliveryFragment.storeClosedString)

        // A regular deal needs no PLU extra, even while a free item is pending. Otherwise the
        // free-deal path runs with dealPLU.
        if (dealPLU.isNullOrEmpty()) {
            if (deal != null) {
                // Throws if the menu deal carries no PLU.
                val id = deal!!.PLU!!
                // A null special_today is passed as an empty string; the last argument only says
                // whether a promo code came with the Intent.
                presenter.attachView(id, deal!!.isAvailable(), deal!!.special_today ?: "",
                        !promocode.isNullOrEmpty())
                txtDealName.text = deal!!.validName
                txtDealPrice.text = deal!!.priceString
                txtDealPrice.visible()
                if (deal!!.media_url?.isNotEmpty() == true) {
                    Picasso.with(this)
                            .load(deal!!.fullImageURL)
                            .fit()
                            .centerCrop()
                            .into(imgDeal)
                }
                txtDealDescription.gone()
            }
        } else {
            Log.d("DealPLU", "" + dealPLU)
            // The PLU path always reports the deal as available, with no special and no promo
            // code.
            presenter.attachView(dealPLU!!, true, "", false)
        }

        imgClose.setOnClickListener {
            // Only the close icon blocks leaving while CartUtil reports a pending free item;
            // onBackPressed goes straight to showExitDialog.
            if (CartUtil.checkFreeItem()) {
                android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage("Please claim your free deal item!")
                        .setPositiveButton(R.string.ok, null)
                        .setCancelable(false)
                        .show()
            } else {
                showExitDialog()
            }
        }
        updateTheme()
        btnAdd.setOnClickListener {
            buildCartItems()
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        // Asks for confirmation only when at least one slot has a selection; otherwise the screen
        // just closes.
        if (adapter?.hasSelectedItem() == true) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.confirm_action)
                    .setMessage(R.string.cancel_selection)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, { _, _ -> finish() })
                    .create()
                    .show()
        } else {
            finish()
        }
    }

    override fun updatePickupOnly(pickupOnly: Int?) {
        deal?.pickup_only = pickupOnly
    }

    override fun updateMinOrder(min_order: Double?) {
        minOrder = min_order
    }

    private fun buildCartItems() {
        if (adapter?.allItemsSelected() == true) {
            // The deal conversion and the cart call both run inside this callable; the loading
            // indicator appears on subscribe and is hidden only by the CartUtil callbacks.
            val observable = Observable.fromCallable {
                val cartItem = if (dealPLU.isNullOrEmpty()) {
                    deal!!.convertToCartItem()
                } else {
                    freeDeal!!.convertToCartItem()
                }
                // Only the value "1" is copied; any other value leaves single_promo_code as
                // convertToCartItem set it.
                if (singlePromocode == "1") {
                    cartItem.single_promo_code = singlePromocode
                }
                cartItem.min_order = minOrder
                // The adapter expands the base deal item with the chosen slot items into the list
                // sent to the cart.
                val cartItems = adapter?.getUpdatedCartItems(cartItem)
                CartUtil.addItemsToCart(this, cartItems!!, object : CartUtil.CartCallback {
                    override fun onSuccess() {
                        hideLoadingIndicator()
                        finish()
                    }

                    override fun onError(error: String) {
                        hideLoadingIndicator()
                        showMessage(error)
                    }
                })
                Log.d(TAG, Gson().toJson(cartItems))
            }
            observable.defaultSubscribeAndObserve()
                    .doOnSubscribe { showLoadingIndicator(R.string.adding_item) }
                    .subscribe()
        } else {
            // When a slot is still empty nothing is added and only a message is shown.
            showMessage(R.string.complete_selection)
        }
    }

    /**
     * An error replaces the selection list and the add button with the message text.
     */
    override fun showErrorMessage(msg: String) {
        txtErrMessage.text = msg
        txtErrMessage.visible()
        rvSelections.gone()
        btnAdd.gone()
    }

    override fun showSelections(selections: List<OODealItem>) {
        // A new adapter is built each time, so any earlier slot selections are dropped.
        adapter = DealSelectionAdapter(this, selections, this)
        rvSelections.adapter = adapter
        txtErrMessage.gone()
        btnAdd.visibleIf(!PickupDeliveryFragment.isOffline)
        rvSelections.visible()
    }

    override fun getPresenter(): BaseContract.Presenter {
        return presenter
    }

    /**
     * Order of the slot whose picker was last opened; results that arrive while it is null are
     * ignored.
     */
    var curSelectionOrder: Int? = null

    /**
     * Auto items open the customise screen; whether a free item is pending is checked now and
     * passed along.
     */
    override fun onAutoItemSelected(autoItem: DealMenuItem, order: Int, hasItemOption: Boolean) {
        curSelectionOrder = order
        val intent = Intent(this, CustomizeItemActivity::class.java)
        intent.putExtra(CustomizeItemActivity.BDL_DEAL_MENU_ITEM, autoItem)
        intent.putExtra(CustomizeItemActivity.BDL_AUTO_ITEM_HAS_OPTION, hasItemOption)
        intent.putExtra(CustomizeItemActivity.BDL_IS_FREE_DEAL, CartUtil.checkFreeItem())
        startActivityForResult(intent, REQ_CUSTOMIZE_ITEM)
    }

    override fun onSelected(selection: OODealItem, order: Int) {
        this.curSelectionOrder = order
        val intent = Intent(this, ItemSelectorActivity::class.java)
        // Copies the slot's items into an ArrayList for the extra; null items give an empty list.
        val list = ArrayList<DealMenuItem>()
        selection.items?.forEach {
            list.add(it)
        }
        intent.putExtra(ItemSelectorActivity.BDL_MENU_ITEMS, list)
        intent.putExtra(ItemSelectorActivity.BDL_DEAL_CHARGEABLE, selection.isChargeable)
        intent.putExtra(ItemSelectorActivity.BDL_IS_FREE_DEAL, CartUtil.checkFreeItem())
        // For chargeable slots the percent discount wins when both are set; slots that are not
        // chargeable send neither discount.
        if (selection.isChargeable) {
            if (selection.deal_option_discount_percent != null) {
                intent.putExtra(ItemSelectorActivity.BDL_DISCOUNT_PERCENT, selection.deal_option_discount_percent!!)
            } else if (selection.deal_option_discount_value != null){
                intent.putExtra(ItemSelectorActivity.BDL_DISCOUNT_VALUE, selection.deal_option_discount_value!!)
            }
        }
        startActivityForResult(intent, REQ_DEAL_ITEM)
    }

    /**
     * The request code tells which picker returned; any other result code leaves the slot
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_DEAL_ITEM) {
            if (resultCode == ItemSelectorActivity.RES_ITEM_SELECTED) {
                val items = data?.getParcelableExtra<SelectedDealItem>(ItemSelectorActivity.BDL_SELECTED_DEAL_ITEMS)
                if (items != null && curSelectionOrder != null) {
                    adapter?.updateSelection(curSelectionOrder!!, items)
                    updateButton()
                }
            }
        } else if (requestCode == REQ_CUSTOMIZE_ITEM) {
            if (resultCode == CustomizeItemActivity.RES_AUTO_ITEM_CUSTOMIZED) {
                val autoItem = data?.getParcelableExtra<DealMenuItem>(CustomizeItemActivity.BDL_DEAL_MENU_ITEM)
                val cartItems = data?.getParcelableArrayListExtra<Parcelable>(CustomizeItemActivity.BDL_CART_ITEMS)
                if (autoItem != null && curSelectionOrder != null && cartItems != null) {
                    // The parcelable list is cast unchecked to CartItem before being stored with
                    // the auto item.
                    adapter?.updateSelection(curSelectionOrder!!, SelectedDealItem(autoItem, cartItems as List<CartItem>))
                    updateButton()
                }
            }
        }
    }

    /**
     * Changes only the button's theme; tapping it still runs buildCartItems, which checks
     * completeness again.
     */
    private fun updateButton() {
        if (adapter?.allItemsSelected() == true) {
            CurrentLocationMgr.setButtonTheme(btnAdd)
        } else {
            // a free deal item is addable while the selection list is invisible
            if (CartUtil.checkFreeItem() && rvSelections.visibility == View.INVISIBLE) {
                CurrentLocationMgr.setButtonTheme(btnAdd)
            } else {
                CurrentLocationMgr.setDisabledButtonTheme(btnAdd)
            }

        }
    }

    override fun updateTheme() {
        updateButton()
    }

    /**
     * Intent extra keys used by onCreate, plus request codes that onActivityResult uses to route
     * results.
     */
    companion object {
        val BDL_DEAL_MENU = "BDL_DEAL_MENU"
        val BDL_DEAL_PLU = "BDL_DEAL_PLU"
        val BDL_PROMOCODE = "BDL_PROMOCODE"
        val BDL_SINGLE_PROMOCODE = "BDL_SINGLE_PROMOCODE"
        val REQ_DEAL_ITEM = 0
        val REQ_CUSTOMIZE_ITEM = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so presenter is set before init uses it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deals_page)
        deal = intent.getParcelableExtra<OOMenuItem>(BDL_DEAL_MENU)
        dealPLU = intent.getStringExtra(BDL_DEAL_PLU)
        promocode = intent.getStringExtra(BDL_PROMOCODE)
        singlePromocode = intent.getStringExtra(BDL_SINGLE_PROMOCODE)
        init()
    }
}
