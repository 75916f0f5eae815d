/*
 * Shows the pickup or delivery choice for the current store and greets the customer, or shows an
 * offline or closed panel with a countdown and a call link when neither option is offered. After
 * init attaches the presenter and wires the listeners, the presenter pushes store info into
 * updateViews. That method writes the store settings into the companion object's static fields,
 * then asks the presenter for the last order and the loyalty card, which come back through
 * showOrder and showLoyalty. The companion fields outlive the fragment instance. Getters such as
 * estTimeString and checkoutString pick the pickup or delivery value according to isPickup.
 */
package store.dpos.com.v2.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.AppCompatButton
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.iwgang.countdownview.CountdownView
import cn.iwgang.countdownview.DynamicConfig

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v1.utils.DateUtil
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.api.response.StoreInfoResponse
import store.dpos.com.v2.extension.convertTimeTo12HourFormat
import store.dpos.com.v2.extension.getMilliseconds
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.loyalty.Loyalty
import store.dpos.com.v2.ui.activity.MainActivity
import store.dpos.com.v2.ui.activity.RegisterActivity
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.PickupDeliveryContract
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

class PickupDeliveryFragment : BaseFragment(), PickupDeliveryContract.View {
    /**
     * Set by AndroidSupportInjection in onAttach, so it must not be touched before the fragment is
     * attached.
     */
    @Inject lateinit var presenter: PickupDeliveryContract.Presenter
    override fun getPresenter(): BaseContract.Presenter = presenter
    val TAG = "PickupDeliveryVw"

    companion object {
        val ARG_TOKENS = "ARG_TOKENS"
        /**
         * False means delivery. The option listeners and the loyalty claim button set it, and
         * resetSelection clears it.
         */
        var isPickup: Boolean = false

        var isPickupShown: Boolean = true
        var isDeliveryShown: Boolean = true
        /**
         * Copied from the store info in updateViews only when that option is shown, so it keeps
         * its previous value, or "", otherwise.
         */
        var estDelivery: String = ""
        var estPickup: String = ""
        var hasSelected: Boolean = false
        var hidePickupRequestTime: Boolean = false
        var hideDeliveryRequestTime: Boolean = false
        var showPromocodeOnCheckout: Boolean = false
        /**
         * Follows the current selection: with isPickup true it returns hidePickupRequestTime,
         * otherwise hideDeliveryRequestTime.
         */
        val isRequestTimeDisabled
            get() = if (isPickup) { hidePickupRequestTime } else { hideDeliveryRequestTime }
        /**
         * The getter never reads the backing field, so assignments do not change what is read. It
         * is true only when both options are hidden, e.g. isPickupShown=false and
         * isDeliveryShown=true gives false.
         */
        var isOffline: Boolean = false
            get() = !isPickupShown && !isDeliveryShown
        val estTimeString
            get() = if (isPickup) { estPickup } else { estDelivery }
        val selectionString
            get() = if (isPickup) { "pickup" } else { "delivery" }
        val checkoutString
            get() = if (isPickup) { "Pickup" } else { "Delivery" }
        var isPreOrdering: Boolean = true
        var isFutureOrdering: Boolean = true
        var isReorderDisabled: Boolean = false
        /**
         * Set the first time a status screen is opened for an order from today, so showOrder opens
         * it only once while the process lives.
         */
        var hasInitiallyShown = false
        /**
         * String resource id chosen by showOfflineView: offline when the store is open, closed
         * otherwise.
         */
        var storeClosedString: Int = R.string.store_is_closed

        /**
         * Returns to the default state of delivery with nothing selected.
         */
        fun resetSelection() {
            isPickup = false
            hasSelected = false
        }

        /**
         * Token ids travel in the arguments bundle so onCreate can read them back when the
         * fragment is created again.
         */
        fun newInstance(tokenIds: String): PickupDeliveryFragment {
            val fragment = PickupDeliveryFragment()
            val args = Bundle()
            args.putString(ARG_TOKENS, tokenIds)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Null when no tokens were passed. This decides whether an option tap opens the normal web
     * fragment or the loyalty one.
     */
    var tokenIds: String? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pickup_delivery, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tokenIds = arguments?.getString(ARG_TOKENS, null)
    }

    override fun onAttach(context: Context?) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    /**
     * Refreshes the greeting each time the fragment returns, e.g. after the customer edits details
     * in RegisterActivity.
     */
    override fun onResume() {
        super.onResume()
        updateUsername()
    }

    /**
     * Does nothing when there is no current customer. Unlike init, it never reveals the
     * edit-details link.
     */
    private fun updateUsername() {
        TempDataMgr.currentCustomer?.let { customer ->
            if (customer.isGuest) {
                view?.findViewById<TextView>(R.id.txtIntro)?.setText("Hello Guest!")
            } else {
                var text = "Hello ${customer.firstName} ${customer.lastName}!"
                // Turns an escaped apostrophe into a plain one, e.g. O\'Brien becomes O'Brien.
                text = text.replace("\\'", "'")
                view?.findViewById<TextView>(R.id.txtIntro)?.setText(text)
            }
        }
    }

    override fun init() {
        presenter.attachView()

        TempDataMgr.currentCustomer?.let { customer ->
            if (customer.isGuest) {
                view?.findViewById<TextView>(R.id.txtIntro)?.setText("Hello Guest!")
            } else {
                var text = "Hello ${customer.firstName} ${customer.lastName}!"
                text = text.replace("\\'", "'")
                view?.findViewById<TextView>(R.id.txtIntro)?.setText(text)
                // Only registered customers get the edit-details link; guests keep its layout
                // default.
                view?.findViewById<TextView>(R.id.txtEditDetails)?.visible()
            }
        }
        // Listeners are built once here. The log call in getOptionListener therefore runs at
        // wiring time, not on each tap.
        view?.findViewById<LinearLayout>(R.id.viewPickup)?.setOnClickListener(getOptionListener(true))
        view?.findViewById<LinearLayout>(R.id.viewDelivery)?.setOnClickListener(getOptionListener(false))
        view?.findViewById<TextView>(R.id.txtViewMenu)?.setOnClickListener {
            getMainActivity()?.showWebFragment(WebFragment.Type.NORMAL)
        }
        view?.findViewById<TextView>(R.id.txtOfflineNumber)?.setOnClickListener { callStore() }
        view?.findViewById<TextView>(R.id.txtEditDetails)?.setOnClickListener {
            startActivity(Intent(activity, RegisterActivity::class.java).putExtra(RegisterActivity.BDL_IS_UPDATE, true))
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to resume a call that waited for
     * permission.
     */
    final val MY_PERMISSION_REQUEST_PHONE = 101

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == MY_PERMISSION_REQUEST_PHONE) {
            // grantResults can be empty when the request is cancelled, so the size is checked
            // first. On grant, the call is retried.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callStore()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true only if CALL_PHONE is already granted. Otherwise it starts a request and
     * returns false, and the call continues in onRequestPermissionsResult. It also returns false
     * when there is no activity or the fragment is detached.
     */
    private fun checkOrRequestForPhonePermission(): Boolean
    {
        activity?.let {
            if(!isDetached) {
                val isGranted = ActivityCompat.checkSelfPermission(it, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                if(!isGranted)
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), MY_PERMISSION_REQUEST_PHONE)
                return isGranted // Response of call phone permission received in "onRequestPermissionsResult()"
            }
        }
        return false
    }

    private fun callStore() {
        if(checkOrRequestForPhonePermission()) {
            try {
                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // the permission check comes first.
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:" + CurrentLocationMgr.currentLocation?.clientPhone)
                startActivity(callIntent)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The returned listener stores the choice in the companion before navigating, so the web
     * fragment sees isPickup and hasSelected already set.
     */
    private fun getOptionListener(isPickup: Boolean): View.OnClickListener {
        OOApplication.logToCrashlytics(TAG, "Option has been selected, isPickup = $isPickup")
        return View.OnClickListener {
            // The Companion qualifier is needed because the parameter has the same name as the
            // static field.
            Companion.isPickup = isPickup
            hasSelected = true
            if (tokenIds == null) {
                getMainActivity()?.showWebFragment(WebFragment.Type.NORMAL)
            } else {
                getMainActivity()?.showWebFragment(WebFragment.Type.LOYALTY, tokenIds)
            }
        }
    }

    /**
     * Order matters here. The flags are written first, then each option sets its estimate or hides
     * its row, then the overall online or offline panel is chosen. Later subheading writes replace
     * earlier ones. For example, pickup pre-ordering followed by delivery future ordering leaves
     * the future-ordering text, and the store-level check below can replace it again.
     */
    override fun updateViews(storeInfoResponse: StoreInfoResponse) {
        OOApplication.logToCrashlytics(TAG, "Updating views")
        storeInfoResponse.store?.let { store ->
            CartUtil.upsell = store.upsell
            CartUtil.driver_plu = store.drivers_tip_plu
            val pickup = storeInfoResponse.pickup
            val delivery = storeInfoResponse.delivery
            val subheading: String = "Pre-order now for later. " +
                    "\nOpening time is " + store.open_time?.convertTimeTo12HourFormat()

            // A missing pickup or delivery block counts as request time not hidden.
            hidePickupRequestTime = pickup?.isRequestTimeDisabled() ?: false
            hideDeliveryRequestTime = delivery?.isRequestTimeDisabled() ?: false
            showPromocodeOnCheckout = store.showPromocodeOnCheckout()
            isPickupShown = storeInfoResponse.showPickup()
            isDeliveryShown = storeInfoResponse.showDelivery()
            isPreOrdering = storeInfoResponse.isPreOrdering()
            isFutureOrdering = storeInfoResponse.isFutureOrdering()
            isReorderDisabled = store.reorderDisabled()

            if (isPickupShown)  {
                // The !! throws if showPickup() is true while the pickup block is null.
                estPickup = pickup!!.estimate_time
                view?.findViewById<TextView>(R.id.txtPickupEst)?.text = pickup.estimate_time

                if (pickup.isPreOrdering() && store.open_time != null &&
                        store.open_time?.isNotEmpty() == true) {
                    // updateSubheading also hides both estimate texts, so a pre-order or
                    // future-order message replaces the estimates.
                    updateSubheading(subheading)
                } else if (pickup.isFutureOrdering() && store.open_time != null) {
                    if (store.open_time?.isNotEmpty() == true) {
                        updateSubheading("Future ordering. Store is currently closed today.\nBut you can place your order at a later date.")
                    }
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.viewPickup)?.visibility = View.GONE
                // The separator is hidden as soon as either option is hidden, since it only
                // divides two rows.
                view?.findViewById<View>(R.id.viewSeparator)?.visibility = View.GONE
            }

            if (isDeliveryShown) {
                estDelivery = delivery!!.estimate_time
                view?.findViewById<TextView>(R.id.txtDeliveryEst)?.text = delivery.estimate_time
                if (delivery.isPreOrdering() && store.open_time != null &&
                        store.open_time?.isNotEmpty() == true) {
                    updateSubheading(subheading)
                } else if (delivery.isFutureOrdering() && store.open_time != null) {
                    if (store.open_time?.isNotEmpty() == true) {
                        updateSubheading("Future ordering. Store is currently closed today.\nBut you can place your order at a later date.")
                    }
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.viewDelivery)?.visibility = View.GONE
                view?.findViewById<View>(R.id.viewSeparator)?.visibility = View.GONE
            }

            // With both options hidden, only the offline panel is shown, and the last order and
            // loyalty are not loaded.
            if (!isPickupShown && !isDeliveryShown) {
                showOfflineView(store)
            } else {
                view?.findViewById<RelativeLayout>(R.id.viewOnline)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.viewOffline)?.visibility = View.GONE
                // Runs after the per-option checks and can replace their subheading. Store-level
                // pre-ordering takes priority over future ordering.
                when {
                    storeInfoResponse.isPreOrdering() && store.open_time != null &&
                            store.open_time?.isNotEmpty() == true -> updateSubheading(subheading)
                    storeInfoResponse.isFutureOrdering() && store.open_time != null &&
                            store.open_time?.isNotEmpty() == true -> {
                        updateSubheading("Future ordering. Store is currently closed today.\nBut you can place your order at a later date.")
                    }
                }
                // Results come back through showOrder and showLoyalty.
                presenter.loadLastOrder()
                presenter.loadLoyalty()
            }
        }
    }

    private fun updateSubheading(msg: String) {
        view?.findViewById<TextView>(R.id.txtSubheading)?.text = msg
        view?.findViewById<TextView>(R.id.txtDeliveryEst)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.txtPickupEst)?.visibility = View.GONE
    }

    private fun showOfflineView(store: StoreInfoResponse.Store) {
        OOApplication.logToCrashlytics(TAG, "Showing offline view")
        // An open store with no option available reads as offline and offers the phone number. A
        // closed store gets the closed message and no number.
        storeClosedString = if (store.isOpen) {
            val phone = CurrentLocationMgr.currentLocation?.clientPhone
            view?.findViewById<TextView>(R.id.txtOfflineNumber)?.text = Html.fromHtml("<u>You may call the store at $phone</u>")
            // Html.fromHtml draws the text underlined so it looks like a link. The link is hidden
            // when the location phone is null or blank.
            view?.findViewById<TextView>(R.id.txtOfflineNumber)?.visibleIf(!phone.isNullOrBlank())
            R.string.store_is_offline
        } else {
            view?.findViewById<TextView>(R.id.txtOfflineNumber)?.gone()
            R.string.store_is_closed
        }
        view?.findViewById<TextView>(R.id.txtOffline)?.setText(storeClosedString)
        view?.findViewById<RelativeLayout>(R.id.viewOnline)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.viewOffline)?.visibility = View.VISIBLE
        // The countdown runs only when a remaining time is given and the store is not
        // pre-ordering. A null conversion falls back to 0, which hides the timer.
        if (store.remaining_time != null && !store.isPreOrdering()) {
            val remainingTime = store.remaining_time?.getMilliseconds() ?: 0L
            if (remainingTime > 0) {
                view?.findViewById<CountdownView>(R.id.cdTimer)?.dynamicShow(DynamicConfig.Builder()
                        .setTimeTextColor(CurrentLocationMgr.mobile_label_colour)
                        .setSuffixTextColor(CurrentLocationMgr.mobile_label_colour).build())
                view?.findViewById<CountdownView>(R.id.cdTimer)?.setOnCountdownEndListener {
                    // When the countdown ends, the presenter is asked to reload store info so the
                    // screen can switch back to online.
                    presenter.loadStoreInfo()
                }
                view?.findViewById<CountdownView>(R.id.cdTimer)?.start(remainingTime)
            } else {
                view?.findViewById<CountdownView>(R.id.cdTimer)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<CountdownView>(R.id.cdTimer)?.visibility = View.GONE
            // The pre-ordering-starts label is hidden only when the store is not pre-ordering.
            if (!store.isPreOrdering()) {
                view?.findViewById<TextView>(R.id.txtPreOrderingStarts)?.visibility = View.GONE
            }
        }
    }

    /**
     * The first order from today opens the status screen once. Later calls, or older orders, open
     * order details only when reorder is enabled. For example, with hasInitiallyShown true and
     * reorder enabled, today's order opens details.
     */
    override fun showOrder(order: Order) {
        if(!isDetached) {
            if (!hasInitiallyShown && DateUtil.isToday(order.order_time)) {
                hasInitiallyShown = true
                getMainActivity()?.showStatusActivity(order)
            } else if (!isReorderDisabled) {
                getMainActivity()?.showOrderDetailsActivity(order, true)
            }
        }
    }

    /**
     * The loyalty panel appears only when collected_items is present and loyalty_plu is not blank.
     * With 3 of 5 stamps and no remaining tokens, the button is disabled and reads "You have
     * collected 3/5 stamps". At 5 of 5, the congratulation text shows and the button claims.
     */
    override fun showLoyalty(loyalty: Loyalty) {
        OOApplication.logToCrashlytics(TAG, "Showing loyalty")
        if (loyalty.collected_items != null && !loyalty.loyalty_plu.isNullOrBlank()) {
            view?.findViewById<LinearLayout>(R.id.viewLoyalty)?.visibility = View.VISIBLE
            val isCurrentEqual = loyalty.collectedItemsSize == loyalty.number_of_orders
            if (!isCurrentEqual && (loyalty.remaining_token.isNullOrEmpty())) {
                CurrentLocationMgr.setDisabledButtonTheme(view?.findViewById(R.id.btnClaimNow))
                val txt = String.format("You have collected %d/%d stamps", loyalty.collectedItemsSize, loyalty.number_of_orders)
                view?.findViewById<TextView>(R.id.txtLoyaltyInfo)?.setText(txt)
            } else {
                view?.findViewById<TextView>(R.id.txtLoyaltyInfo)?.setText(R.string.congrats_loyalty_message)
                view?.findViewById<AppCompatButton>(R.id.btnClaimNow)?.setOnClickListener {
                    hasSelected = true
                    // Claiming a reward always forces pickup and marks the selection as made.
                    isPickup = true
                    // A full card claims the ids built from the collected items. Otherwise the
                    // first remaining token's ids are used. Null ids mean the tap does nothing.
                    val ids: String? = when {
                        isCurrentEqual -> loyalty.buildIds()
                        loyalty.remaining_token.isNullOrEmpty() -> null
                        else -> loyalty.remaining_token?.get(0)?.ids
                    }
                    ids?.let { getMainActivity()?.redeemLoyalty(it) }
                }
            }
        }
    }

    /**
     * Applies the location's colours to every themed view. The !! on the background image throws
     * if the view has not been created yet.
     */
    override fun updateTheme() {
        CurrentLocationMgr.setMainBackground(context, view?.findViewById<ImageView>(R.id.imgBackground)!!)
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtSubheading))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtIntro))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtOfflineNumber))
        CurrentLocationMgr.setViewLineTheme(view?.findViewById(R.id.viewSeparator))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtLoyaltyInfo))
        CurrentLocationMgr.setButtonTheme(view?.findViewById(R.id.btnClaimNow))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtPickupOption))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtPickupEst))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtDeliveryOption))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtDeliveryEst))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtOffline))
        CurrentLocationMgr.setImageViewTheme(view?.findViewById(R.id.imgPickupOption))
        CurrentLocationMgr.setImageViewTheme(view?.findViewById(R.id.imgDeliveryOption))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtPreOrdering))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtPreOrderingStarts))
        CurrentLocationMgr.setTextViewTheme(view?.findViewById(R.id.txtViewMenu))
    }
}
