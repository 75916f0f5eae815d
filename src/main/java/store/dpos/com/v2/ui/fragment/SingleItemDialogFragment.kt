/*
 * Shows one menu item in a bottom sheet, lets the user pick a quantity and at most one option, and
 * sends the result to the cart. The item and menu id travel in the fragment arguments set by
 * newInstance and are read in onCreateView, so the sheet must be built through that factory.
 * onViewCreated then calls init, which binds the views and wires the buttons. Quantity and the
 * chosen option are kept in fields that updatePrice combines into the shown total. buildCartItems
 * turns the same state into a cart item and dismisses the sheet only after the cart call succeeds.
 */
package store.dpos.com.v2.ui.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.mcxiaoke.koi.ext.toast

import kotlinx.android.synthetic.main.dialogfragment_single_item.*

import store.dpos.com.R
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.ui.adapter.ItemOptionAdapter
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

class SingleItemDialogFragment : BottomSheetDialogFragment(), ItemOptionAdapter.OnOptionItemClickListener {

    /**
     * Starts at 1, and the minus button never lowers it below 1; buildCartItems uses this field as
     * the item count.
     */
    var qty: Int = 1

    /**
     * Null until an option is tapped or showItemOptions preselects the first one; its price is
     * added to the base price both on screen and in the cart item.
     */
    var selectedOptionItem: OOMenuItemOption? = null
    /**
     * Called from onDismiss, so it fires whenever the sheet closes, including after a successful
     * add.
     */
    var onDismissListener: OnDismissListener? = null

    var progressDialog: ProgressDialog? = null
    lateinit var menuItem: OOMenuItem
    var menuId: Long? = null

    override fun onOptionItemClicked(option: OOMenuItemOption) {
        this.selectedOptionItem = option
        updatePrice()
    }

    companion object {

        val BDL_MENU_ITEM = "BDL_MENU_ITEM"
        val BDL_MENU_ID = "BDL_MENU_ID"

        fun newInstance(menuItem: OOMenuItem, menuId: Long?):SingleItemDialogFragment {
            return SingleItemDialogFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable(BDL_MENU_ITEM, menuItem)
                // A Bundle long cannot hold null, so a null menu id is stored as 0 and turned back
                // into null in onCreateView.
                bundle.putLong(BDL_MENU_ID, menuId ?: 0L)
                arguments = bundle
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialogfragment_single_item, container, false)
        // menuItem is only assigned here, so init and every price method rely on onCreateView
        // having run first.
        menuItem = arguments!!.getParcelable(BDL_MENU_ITEM) as OOMenuItem
        menuId = arguments!!.getLong(BDL_MENU_ID)
        // a stored 0 stands for "no menu id"
        if (menuId == 0L) menuId = null

        progressDialog = ProgressDialog(activity)
        progressDialog?.setCancelable(false)

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Expanding on show and skipping the collapsed state makes the sheet open at full height
        // and go straight from expanded to hidden when dragged down.
        dialog.setOnShowListener { dialog1 ->
            val d = dialog1 as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            behaviour.skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet).isHideable = true
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        txtItemName.text = menuItem.validName
        txtItemDescription.text = Html.fromHtml(menuItem.htmlDescription)
        txtItemPrice.text = menuItem.priceString

        txtAddQty.setOnClickListener {
            qty += 1
            // updatePrice reads the quantity from this label, so the label must be updated before
            // it runs.
            txtQty.text = "" + qty
            updatePrice()
        }

        txtMinusQty.setOnClickListener {
            if (qty > 1) {
                qty -= 1
                txtQty.text = "" + qty
                updatePrice()
            }
        }

        btnAdd.setOnClickListener({ buildCartItems() })

        if (menuItem.hasItemOptions()) {
            rvItemOptions.layoutManager = LinearLayoutManager(activity)
            // showItemOptions reads the first entry, so this branch relies on hasItemOptions
            // meaning a non-empty list.
            showItemOptions(menuItem.item_options!!)
        }

        // When the store is offline, the add-to-cart area is hidden and the closed message is
        // shown instead.
        addToCartView.visibleIf(!PickupDeliveryFragment.isOffline)

        txtStoreIsClosed.visibleIf(PickupDeliveryFragment.isOffline)
        txtStoreIsClosed.setText(PickupDeliveryFragment.storeClosedString)

        updateTheme()
        updatePrice()
    }

    private fun updateTheme() {
        CurrentLocationMgr.setCartTextViewColorTheme(txtCartTotal)
        CurrentLocationMgr.setViewButtonTheme(addToCartView)
        CurrentLocationMgr.setButtonTextColorTheme(btnAdd)
    }

    private fun updatePrice() {
        // A missing base price counts as 0. For example, a price of 8.50 with a 1.50 option and
        // quantity 3 gives (8.50 + 1.50) × 3 = 30.00 before formatting.
        var price: Double = menuItem.price ?: 0.0
        if (selectedOptionItem != null) {
            price += selectedOptionItem!!.price
        }

        // The quantity comes from the label rather than the field; text that cannot be parsed
        // falls back to 1.
        val qty = txtQty.text.toString().toIntOrNull() ?: 1

        txtCartTotal.text = (price * qty).toPriceString()
    }

    fun showItemOptions(itemOptions: List<OOMenuItemOption>) {
        // The first option is preselected and its id is handed to the adapter as the current
        // selection.
        selectedOptionItem = itemOptions[0]

        viewItemOptions.visible()

        val adapter = ItemOptionAdapter(itemOptions, selectedOptionItem?.id, this)
        rvItemOptions.adapter = adapter
    }

    private fun buildCartItems() {
        val cartItem = menuItem.convertToCartItem()

        cartItem.count = qty
        // A null price defaults to 0, so the option price can be added below with !!.
        cartItem.price = cartItem.price ?: 0.0
        cartItem.menu_id = menuId

        if (selectedOptionItem != null) {
            if (selectedOptionItem?.id != null) {
                // Records the option's name in CartUtil under its id, using an empty name when
                // none is set.
                CartUtil.addOptionToMap(selectedOptionItem!!.id!!, selectedOptionItem!!.item_name ?: "")
            }
            cartItem.price = cartItem.price!! + selectedOptionItem!!.price
            cartItem.option_id = "${selectedOptionItem!!.id}"
        } else {
            cartItem.option_id = ""
        }

        // The progress dialog is not cancelable, so it stays up until one of the callbacks below
        // hides it.
        showLoadingIndicator(R.string.adding_items)

        CartUtil.addItemsToCart(context, arrayListOf(cartItem), object : CartUtil.CartCallback {
            override fun onSuccess() {
                hideLoadingIndicator()
                // The sheet closes only on success; on error it stays open with the chosen
                // quantity and option, and the message is shown as a toast.
                dismiss()
            }

            override fun onError(error: String) {
                hideLoadingIndicator()
                toast(error)
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss()
    }

    fun showLoadingIndicator(stringResId: Int) {
        progressDialog?.setMessage(getString(stringResId))
        progressDialog?.show()
    }

    fun hideLoadingIndicator() {
        progressDialog?.dismiss()
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
