/*
 * Checkout screen that shows the cart lines and totals, the delivery address and order time
 * choices, tip, promo code and cash or card payment, then sends the order. The presenter loads the
 * addresses, order times and payment tokens and calls the view methods here to fill the spinners.
 * Card orders need a payment nonce from the drop-in, or a stored one fetched with a client token,
 * before processOrder runs. The payment choice and drop-in result live in the companion, so they
 * outlive this activity until CartUtil resets them. A successful order saves the delivery fee,
 * empties the cart and opens the order status screen.
 */
package store.dpos.com.v2.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.dropin.DropInResult

import dagger.android.AndroidInjection

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_new_checkout.*

import store.dpos.com.R
import store.dpos.com.v2.api.response.OrderTimeListResponse
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.cart.ParentCartItem
import store.dpos.com.v2.model.customer.CustomerAddress
import store.dpos.com.v2.model.googlemap.GoogleLatLng
import store.dpos.com.v2.model.ordertime.OrderDate
import store.dpos.com.v2.model.ordertime.OrderTime
import store.dpos.com.v2.ui.adapter.CartItemAdapter
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.fragment.PromotionalDialogFragment
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.NewCheckoutContract
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.OOTimeParser
import store.dpos.com.v2.util.TempDataMgr

/** The cart, delivery address, order time, payment and promo code, then placing the order. */
class NewCheckoutActivity : BaseActivity(), NewCheckoutContract.View, HasPresenter,
        CartItemAdapter.OnItemDeleteListener, PromotionalDialogFragment.OnDismissListener {

    enum class PaymentMethod { CASH, CARD }

    companion object {
        /** Kept while the app runs; CartUtil.resetDefaultPayment clears them. */
        var paymentMethod: PaymentMethod? = null
        /**
         * Holds the nonce that placeOrder sends; it is set either by a paid drop-in return or by
         * loadDefaultPaymentMethod.
         */
        var dropInResult: DropInResult? = null

        /**
         * Request code for the drop-in, checked first in onActivityResult.
         */
        const val REQ_DROP_IN = 1
        /** Read by OrderStatusActivity and added to the order total. */
        const val DELIVERY_KEY = "DELIVERY_KEY"
    }

    @Inject lateinit var presenter: NewCheckoutContract.Presenter

    @Inject lateinit var sharedPreferences: SharedPreferences

    /**
     * Ordered like the address spinner's entries, so a selected position indexes it directly.
     */
    private var addresses: List<CustomerAddress> = emptyList()
    /**
     * Ordered like the date spinner's entries; placeOrder and the hour cascade both index it by
     * position.
     */
    private var dates: List<OrderDate> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_checkout)
        init()
    }

    override fun init() {
        // Read once, so the address, tip and fee rows follow the mode that was set when the screen
        // opened.
        val isPickup = PickupDeliveryFragment.isPickup
        txtTitle.text = PickupDeliveryFragment.checkoutString
        rvCart.layoutManager = LinearLayoutManager(this)
        imgClose.setOnClickListener { finish() }

        viewAddress.visibleIf(!isPickup)
        viewPromocode.visibleIf(PickupDeliveryFragment.showPromocodeOnCheckout)
        // A tip can be added only to delivery orders, and only when CartUtil has a driver PLU.
        viewTip.visibleIf(!isPickup && CartUtil.driver_plu != null)

        btnAddressRetry.setOnClickListener { presenter.loadAddresses() }
        btnTimeRetry.setOnClickListener { presenter.loadOrderTime() }
        btnApplyPromocode.setOnClickListener { presenter.checkPromocode(edtPromocode.text.toString(), this) }
        btnAddTip.setOnClickListener {
            // Text that is not a number, such as "abc", is ignored without a message; "3.5" adds a
            // 3.5 tip.
            edtTip.text.toString().toDoubleOrNull()?.let {
                showLoadingIndicator()
                CartUtil.addDriverTip(this, it, object : CartUtil.CartCallback {
                    // Reloading rebuilds the list and totals, so the added tip shows at once.
                    override fun onSuccess() { hideLoadingIndicator(); reloadData() }
                    override fun onError(error: String) { hideLoadingIndicator(); showMessage(error) }
                })
            }
        }
        rbCash.setOnClickListener { choosePayment(PaymentMethod.CASH) }
        rbCard.setOnClickListener { choosePayment(PaymentMethod.CARD) }
        // Restores the radio button from the companion value, so a choice made earlier survives
        // reopening the checkout.
        when (paymentMethod) {
            PaymentMethod.CASH -> rbCash.isChecked = true
            PaymentMethod.CARD -> rbCard.isChecked = true
            null -> rgPayment.clearCheck()
        }
        btnPlaceOrder.setOnClickListener { placeOrder() }

        presenter.attachView()
        updateTheme()
        showUpsell()
    }

    override fun updateTheme() {
        CurrentLocationMgr.setToolbarTheme(toolbar)
        CurrentLocationMgr.setTextViewTheme(txtTitle)
        CurrentLocationMgr.setImageViewTheme(imgClose)
        CurrentLocationMgr.setButtonTheme(btnPlaceOrder)
    }

    override fun getPresenter(): BaseContract.Presenter = presenter

    /** The upsell is offered once per cart (CartUtil.resetCart clears hasUpsellShown). */
    private fun showUpsell() {
        if (CartUtil.hasUpsellShown) return
        val item = CartUtil.getUpsellItem() ?: return
        // The flag is set before the dialog shows, so dismissing the dialog without buying does
        // not bring it back.
        CartUtil.hasUpsellShown = true
        val dialog = PromotionalDialogFragment.newInstance(item, item.menu_id)
        dialog.onDismissListener = this
        dialog.show(supportFragmentManager, "Upsell")
    }

    /**
     * The upsell may have added an item, so the cart and totals are rebuilt.
     */
    override fun onPromotionalPromptDismiss() = reloadData()

    override fun onItemDelete(item: ParentCartItem) {
        val cartId = item.mainItem.cart_id
        // Removing an item that a deal still needs asks for confirmation first; an item with no
        // cart id is deleted without asking.
        if (cartId != null && CartUtil.hasDealToRemove(cartId)) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.checkout_deal_minimum)
                    .setPositiveButton(android.R.string.yes) { _, _ -> presenter.deleteItem(cartId) }
                    .setNegativeButton(android.R.string.no, null)
                    .show()
        } else {
            presenter.deleteItem(cartId)
        }
    }

    private fun choosePayment(method: PaymentMethod) {
        // The choice is stored only when the presenter runs the callback, so a rejected method
        // leaves the previous one.
        presenter.selectPaymentMethod(method) {
            paymentMethod = method
            // A stored card is looked up once per client token.
            if (method == PaymentMethod.CARD && !TempDataMgr.hasValidToken) {
                presenter.generateClientTokenForDefaultPayment()
            }
        }
    }

    private fun placeOrder() {
        // With no payment chosen, the user is asked to pick one and nothing is sent.
        val method = paymentMethod ?: return showMessage(R.string.checkout_select_payment)
        val nonce = dropInResult?.paymentMethodNonce?.nonce
        // A card order needs a nonce first: the drop-in is opened and the order placed when it returns paid.
        if (method == PaymentMethod.CARD && nonce == null) return presenter.generateClientToken()

        // While the time row is hidden (for example after hideRequestTime), no date is read, so
        // the order goes out as ASAP.
        val date = if (viewOrderTime.visibility == View.VISIBLE) dates.getOrNull(spDate.selectedItemPosition) else null
        // Rebuilt from the three spinners, for example "6:30 PM", to match a time's
        // formattedString.
        val shownTime = "${spHour.selectedItem}:${spMinute.selectedItem} ${spAmPm.selectedItem}"
        // The first non-ASAP time of the date whose text matches is sent; no date or no match
        // falls back to ASAP.
        val orderTime = date?.time?.firstOrNull { !it.isASAP && it.formattedString == shownTime }?.value ?: OrderTime.ASAP
        // Only a date after the first entry is sent as a future date; the first entry sends none.
        val futureDate = if (spDate.selectedItemPosition > 0) date?.date else null
        // Pickup orders send no address; otherwise the selected spinner position picks the
        // address.
        val addressId = if (PickupDeliveryFragment.isPickup) null else addresses.getOrNull(spAddress.selectedItemPosition)?.address_id

        presenter.processOrder(if (method == PaymentMethod.CARD) "credit" else "cash", nonce,
                edtNotes.text.toString(), addressId, orderTime, futureDate)
    }

    /**
     * Replaces the spinner's entries and listener on each call; Android also reports the initial
     * selection, so filling one spinner fills the spinners that hang off it.
     */
    private fun Spinner.fill(values: List<String>, onSelect: (Int) -> Unit) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, values)
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onSelect(position)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun reloadData() {
        // The adapter is rebuilt from the current cart on each reload rather than updated in
        // place.
        rvCart.adapter = CartItemAdapter(CartUtil.cart.cart_array.parentedItemsWithHalfHalf, this)
        updateDeliveryFee()
    }

    override fun updateDeliveryFee() {
        // A missing or non-numeric fee counts as 0.0, and a zero fee hides the fee row.
        val fee = CartUtil.cart.delivery_fee?.toDoubleOrNull() ?: 0.0
        viewDeliveryFee.visibleIf(!PickupDeliveryFragment.isPickup && fee > 0.0)
        txtDeliveryFee.text = fee.toPriceString()
        txtTotal.text = CartUtil.getTotalPriceForView()
    }

    /**
     * The dialog cannot be dismissed without OK, which opens the deals page for the free item's
     * PLU.
     */
    override fun showAlert() {
        AlertDialog.Builder(this)
                .setMessage(R.string.checkout_claim_free_item)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    startActivity(Intent(this, DealsPageActivity::class.java)
                            .putExtra(DealsPageActivity.BDL_DEAL_PLU, CartUtil.cart.free_item_special?.plu))
                }
                .setCancelable(false)
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the deals page, the drop-in or any other screen reloads the cart and
        // totals.
        reloadData()
    }

    override fun hideRequestTime() = viewOrderTime.gone()

    override fun updateTimeRetry(show: Boolean) = btnTimeRetry.visibleIf(show)

    override fun showTimeLoader() = pbTime.visible()

    override fun hideTimeLoader() = pbTime.gone()

    /** Date, then hour (or ASAP), minute and AM/PM as OOTimeParser groups the date's times. */
    override fun updateDateList(orderTimeList: OrderTimeListResponse) {
        dates = orderTimeList.dates
        // Picking a date refills the hours from OOTimeParser's grouping; picking an hour refills
        // the minutes; picking a minute refills AM/PM.
        spDate.fill(dates.map { it.date }) { d ->
            val hours = OOTimeParser.getTimesFor(dates[d])
            spHour.fill(hours.map { it.hour }) { h ->
                val minutes = hours[h].minute
                // An hour with no minutes, such as ASAP, hides the minute and AM/PM spinners.
                val keys = minutes.keys.sorted()
                spMinute.visibleIf(keys.isNotEmpty())
                spAmPm.visibleIf(keys.isNotEmpty())
                spMinute.fill(keys) { m -> spAmPm.fill(minutes[keys[m]].orEmpty()) {} }
            }
        }
    }

    override fun showAddresses(addresses: List<CustomerAddress>) {
        this.addresses = addresses
        txtNoAddress.gone()
        spAddress.visible()
        // A missing street number is left out and trim removes the leading space, giving "Main St,
        // Town".
        spAddress.fill(addresses.map { "${it.customer_street_number ?: ""} ${it.customer_street_name}, ${it.customer_suburb}".trim() }) {
            // Each selection, the initial one included, is passed to the presenter.
            presenter.updateAddress(addresses[it])
        }
    }

    override fun showNoAddressAvailable() {
        spAddress.gone()
        txtNoAddress.visible()
    }

    override fun updateAddressRetry(show: Boolean) = btnAddressRetry.visibleIf(show)

    override fun showAddressLoader() = pbAddress.visible()

    override fun hideAddressLoader() = pbAddress.gone()

    /** A card already stored with the payment provider is used without opening the drop-in. */
    override fun loadDefaultPaymentMethod(clientToken: String) {
        // Asks the payment provider for the customer's stored method; only a result that carries a
        // nonce is kept.
        DropInResult.fetchDropInResult(this, clientToken, object : DropInResult.DropInResultListener {
            override fun onError(exception: Exception) {
                resetPaymentMethod()
                showMessage(exception.message)
            }

            override fun onResult(result: DropInResult) {
                if (result.paymentMethodNonce != null) dropInResult = result
            }
        })
    }

    override fun resetPaymentMethod() {
        // Clears the stored payment state and unchecks both radio buttons, so the next order must
        // pick again.
        CartUtil.resetDefaultPayment()
        rgPayment.clearCheck()
    }

    override fun showDropIn(clientToken: String) {
        // The drop-in returns to onActivityResult under REQ_DROP_IN.
        startActivityForResult(DropInRequest().clientToken(clientToken).getIntent(this), REQ_DROP_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are left to the base class alone.
        if (requestCode != REQ_DROP_IN) return
        val result = data?.getParcelableExtra<DropInResult>(DropInResult.EXTRA_DROP_IN_RESULT)
        // A paid return stores the result and calls placeOrder again, which now finds the nonce
        // and sends the order.
        if (resultCode == Activity.RESULT_OK && result?.paymentMethodNonce != null) {
            dropInResult = result
            placeOrder()
        } else {
            // A cancelled or empty drop-in clears the payment choice, so the user must choose
            // again.
            resetPaymentMethod()
            showMessage(R.string.checkout_payment_not_completed)
        }
    }

    override fun showLoadingScreen(message: String) {
        txtLoadingScreen.text = message
        viewLoadingScreen.visible()
    }

    override fun hideLoadingScreen() = viewLoadingScreen.gone()

    /** On success the fee is kept for the status screen, the cart is emptied and the order status opens. */
    override fun finishOrdering(success: Boolean) {
        // On failure the cart is kept and the user stays on this screen.
        if (!success) return showDialog(getString(R.string.checkout_order_failed))
        // Pickup orders save an empty fee; delivery saves the cart's fee string, or empty if there
        // is none.
        val fee = if (PickupDeliveryFragment.isPickup) "" else CartUtil.cart.delivery_fee ?: ""
        // The fee is saved before the cart is reset.
        sharedPreferences.edit().putString(DELIVERY_KEY, fee).apply()
        CartUtil.resetCart()
        CartUtil.resetDefaultPayment()
        startActivity(Intent(this, OrderStatusActivity::class.java))
        // Finishing means Back from the status screen does not return to an emptied checkout.
        finish()
    }

    override fun showConfirmationFail() = showDialog(getString(R.string.checkout_order_not_confirmed))

    override fun resetPromocode() = edtPromocode.setText("")

    override fun showDialog(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** The checkout shows no map. */
    override fun drawMarkerFromGoogle(latLng: GoogleLatLng, isStore: Boolean) {}
}
