/*
 * Presenter behind the checkout screen: it loads saved addresses and order time slots, gets
 * payment client tokens, applies cart changes through CartUtil callbacks, submits the order and
 * then polls its status. attachView starts the address and time loading. Each HTTP call is an Rx
 * chain whose subscription goes to addDisposable, and every result reaches the screen through the
 * nullable view. processOrder resets the shared retry counter and hands the order id to
 * checkOrder. checkOrder and handleCheckError then loop through refreshHandler, re-checking every
 * REFRESH_TIME until the store confirms, reports FAILED, or MAX_RETRIES is reached.
 */
package store.dpos.com.v2.ui.mvp.presenter

import android.content.Context
import android.os.Handler

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.GoogleHttp
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.api.PaymentMethodHttp
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.api.response.AddressListResponse
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.defaultSubscribeAndObserveWithLoader
import store.dpos.com.v2.model.customer.CustomerAddress
import store.dpos.com.v2.ui.activity.NewCheckoutActivity
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.mvp.contract.NewCheckoutContract
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.IPUtil
import store.dpos.com.v2.util.TempDataMgr

/**
 * Implementation of [NewCheckoutContract.Presenter]
 */
class NewCheckoutPresenter @Inject constructor(

    var view: NewCheckoutContract.View?,

    var customerHttp: CustomerHttp,

    var paymentMethodHttp: PaymentMethodHttp,

    var storeLocationHttp: StoreLocationHttp,

    var googleHttp: GoogleHttp,

    var menuHttp: MenuHttp

) : NewCheckoutContract.Presenter {

    /**
     * Collects the Rx subscriptions that each request registers through addDisposable.
     */
    override var disposables: CompositeDisposable = CompositeDisposable()

    val TAG = "AddressListPrsntr"

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so delayed status
     * checks run on that thread, and construction fails on a thread without a Looper.
     */
    val refreshHandler = Handler()

    /**
     * Limits checkOrder to ten calls per order: retry goes 1 to 10 with one call each, and a
     * failure seen at retry 10 stops polling. That is at most nine 30-second waits, about 270
     * seconds.
     */
    val MAX_RETRIES = 10

    /**
     * Delay in milliseconds between status checks (30,000), converted to Long for postDelayed.
     */
    val REFRESH_TIME = 30 * 1000

    /**
     * Counts status checks for the current order; processOrder sets it back to 1 so each new order
     * gets the full retry budget.
     */
    var retry = 1

    /**
     * Addresses load first, then the free-item alert, then either the request-time section is
     * hidden or the time list is fetched.
     */
    override fun attachView() {
        checkAddresses()

        if (CartUtil.checkFreeItem()) {
            view?.showAlert()
        }

        if (PickupDeliveryFragment.isRequestTimeDisabled) {
            view?.hideRequestTime()
        } else {
            loadOrderTime()
        }
    }

    /**
     * Also called again from processOrder when the server answers with response_code 10.
     */
    override fun loadOrderTime() {
        val disp = storeLocationHttp.getTimeList(CurrentLocationMgr.clientCode,
                PickupDeliveryFragment.selectionString)
            .defaultSubscribeAndObserve()
            .doOnSubscribe {
                // Clears any earlier retry prompt before the new request starts.
                view?.updateTimeRetry(false)
                view?.showTimeLoader()
            }
            .doOnTerminate { view?.hideTimeLoader() }
            .subscribe({ orderTimeList ->
                view?.updateTimeRetry(orderTimeList.dates.isEmpty())
                // An empty date list keeps whatever list the view already shows and only turns the
                // retry prompt on.
                if (!orderTimeList.dates.isEmpty()) {
                    view?.updateDateList(orderTimeList)
                }
            }, { throwable ->
                throwable.printStackTrace()
                view?.updateTimeRetry(true)
            })

        addDisposable(disp)
    }

    /**
     * Uses the cached filtered addresses when there are any. Otherwise it fetches from the server
     * only for a signed-in non-guest customer, so with no customer or a guest nothing is shown.
     */
    override fun checkAddresses() {
        val tempList = TempDataMgr.getCurrentFilteredAddresses()

        if (!tempList.isNullOrEmpty()) {
            OOApplication.logToCrashlytics(TAG, "Addresses found, showing")
            view?.showAddresses(tempList)
        } else {
            val currentCustomer = TempDataMgr.currentCustomer
            if (currentCustomer != null && !currentCustomer.isGuest) {
                OOApplication.logToCrashlytics(TAG, "Addresses not found")
                loadAddresses()
            }
        }
    }

    /**
     * onFinish runs only after the cart accepts the payment type; on error the caller's
     * continuation is skipped and the error text is shown.
     */
    override fun selectPaymentMethod(paymentMethod: NewCheckoutActivity.PaymentMethod, onFinish: () -> Unit) {
        view?.showLoadingIndicator()
        CartUtil.updatePaymentType(paymentMethod, object : CartUtil.CartCallback {
            override fun onSuccess() {
                view?.hideLoadingIndicator()
                onFinish()
            }

            override fun onError(error: String) {
                view?.hideLoadingIndicator()
                view?.showMessage(error)
            }
        })
    }

    /**
     * Unlike generateClientToken, this runs without a loader, marks the token as valid and loads
     * the saved default method instead of opening drop-in. A missing or empty "clientToken" entry
     * counts as failure.
     */
    override fun generateClientTokenForDefaultPayment() {
        val disp = paymentMethodHttp.getClientToken(TempDataMgr.accessToken)
            .defaultSubscribeAndObserve()
            .subscribe({ result: Map<String, String> ->
                val clientToken = result["clientToken"]
                if (!clientToken.isNullOrEmpty()) {
                    TempDataMgr.hasValidToken = true
                    view?.loadDefaultPaymentMethod(clientToken)
                } else {
                    view?.resetPaymentMethod()
                    view?.showMessage(R.string.something_went_wrong)
                }
            }, { error ->
                view?.resetPaymentMethod()
                // String concatenation turns a null message into the text "null".
                view?.showMessage("" + error.message)
            })

        addDisposable(disp)
    }

    /**
     * Same token request as above, but with a loader and the drop-in payment UI on success.
     */
    override fun generateClientToken() {
        val disp = paymentMethodHttp.getClientToken(TempDataMgr.accessToken)
            .defaultSubscribeAndObserveWithLoader(view, R.string.generating_token)
            .subscribe({ result: Map<String, String> ->
                val clientToken = result["clientToken"]
                if (!clientToken.isNullOrEmpty()) {
                    view?.showDropIn(clientToken)
                } else {
                    view?.resetPaymentMethod()
                    view?.showMessage(R.string.something_went_wrong)
                }
            }, { throwable ->
                view?.resetPaymentMethod()
                view?.showMessage("" + throwable.message)
            })

        addDisposable(disp)
    }

    /**
     * Stores the raw address list and then reads back the filtered view of it. A null details or
     * address list is stored as is and ends in showNoAddressAvailable when the filtered result is
     * empty.
     */
    override fun loadAddresses() {
        OOApplication.logToCrashlytics(TAG, "Loading addresses from cloud")
        val disp = customerHttp.getAddresses(TempDataMgr.accessToken,
                CurrentLocationMgr.clientId)
            .defaultSubscribeAndObserve()
            .doOnSubscribe {
                view?.updateAddressRetry(false)
                view?.showAddressLoader()
            }
            .doOnTerminate { view?.hideAddressLoader() }
            .subscribe({ list: AddressListResponse ->
                val adds = list.details?.addresses
                TempDataMgr.addresses = adds
                val tempList = TempDataMgr.getCurrentFilteredAddresses()
                if (!tempList.isNullOrEmpty()) {
                    view?.showAddresses(tempList)
                } else {
                    view?.showNoAddressAvailable()
                }
                view?.updateAddressRetry(false)
            }, {
                view?.updateAddressRetry(true)
            })

        addDisposable(disp)
    }

    /**
     * Submits the cart as JSON with the client IP, delivery or pickup selection, payment nonce and
     * optional address and future date, then switches to status polling on acceptance.
     */
    override fun processOrder(
        paymentMethod: String,
        nonce: String?,
        orderNotes: String,
        addressId: Int?,
        orderTime: String,
        futureDate: String?
    ) {
        retry = 1

        val disp = menuHttp.processOrder(
                TempDataMgr.accessToken,
                CurrentLocationMgr.clientId,
                orderTime,
                futureDate,
                IPUtil.getIPAddress(true),
                paymentMethod,
                CartUtil.getCartArrayJSON(),
                orderNotes,
                nonce,
                PickupDeliveryFragment.selectionString,
                addressId,
                CurrentLocationMgr.clientCode)
            .defaultSubscribeAndObserve()
            .doOnSubscribe {
                view?.showLoadingScreen("Processing payment...")
            }
            .subscribe({ result ->
                val orderId = result.orderID
                // && binds tighter than ||, so this reads isSuccess, or code 6 together with a
                // non-empty order id.
                if (result.isSuccess ||
                    result.response_code == 6 && orderId != null && orderId.isNotEmpty()
                ) {
                    checkOrder(result.orderID!!)
                } else {
                    view?.hideLoadingScreen()
                    view?.showMessage(result.message)

                    // Besides the message, code 10 triggers a fresh load of the order time list.
                    if (result.response_code == 10) {
                        loadOrderTime()
                    }
                }

            }, { throwable ->
                throwable.printStackTrace()
                view?.hideLoadingScreen()
                handleError(throwable, view)
            })

        addDisposable(disp)
    }

    /**
     * Each attempt re-shows the loading screen. A successful check ends ordering with true, and
     * anything else, including a network error, goes to handleCheckError with the message.
     */
    private fun checkOrder(orderID: String) {
        val disp = menuHttp.checkOrder(orderID)
            .defaultSubscribeAndObserve()
            .doOnSubscribe {
                if (retry > 1) {
                }
                view?.showLoadingScreen("Sending order to store...")
            }
            .subscribe({ response ->
                if (response.isSuccess) {
                    view?.showMessage("Order Success!!")
                    view?.finishOrdering(true)
                } else {
                    handleCheckError(orderID, response.message)
                }
            }, { throwable ->
                handleCheckError(orderID, throwable.message)
            })

        addDisposable(disp)
    }

    /**
     * While retry is below MAX_RETRIES, a "FAILED" message ends ordering with false and any other
     * message schedules another check. Once the budget is used, even "FAILED" leads to
     * showConfirmationFail. Example: with retry 4 and message "PENDING", retry becomes 5 and
     * checkOrder runs again after 30 seconds.
     */
    private fun handleCheckError(
        orderID: String,
        message: String?
    ) {
        if (retry < MAX_RETRIES) {
            if (message == "FAILED") {
                view?.hideLoadingScreen()
                view?.finishOrdering(false)
            } else {
                retry++
                refreshHandler.postDelayed({
                    checkOrder(orderID)
                }, REFRESH_TIME.toLong())
            }
        } else {
            view?.hideLoadingScreen()
            view?.showConfirmationFail()
        }
    }

    /**
     * CartUtil drives the flow. When the request finishes, the loader hides and the promo field
     * resets whatever the outcome. Cart changes reload the data, and notices appear as dialogs,
     * not messages.
     */
    override fun checkPromocode(promocode: String, context: Context) {
        view?.showLoadingIndicator(R.string.checking_promocode)

        CartUtil.applyPromocode(promocode, context, object : CartUtil.PromoCodeCallback {
            override fun onRequestFinish() {
                view?.hideLoadingIndicator()
                view?.resetPromocode()
            }

            override fun showPromoCodeMessage(message: String) {
                view?.showMessage(message)
            }

            override fun onCartUpdated() {
                view?.reloadData()
            }

            override fun showNotif(message: String) {
                view?.showDialog(message)
            }

        })
    }

    /**
     * The delivery fee is refreshed on both outcomes, but the cart data is reloaded only on
     * success.
     */
    override fun updateAddress(address: CustomerAddress) {
        view?.showLoadingIndicator()

        CartUtil.updateSelectedAddress(address, object : CartUtil.CartCallback {
            override fun onSuccess() {
                view?.hideLoadingIndicator()
                view?.updateDeliveryFee()
                view?.reloadData()
            }

            override fun onError(error: String) {
                view?.hideLoadingIndicator()
                view?.updateDeliveryFee()
                view?.showMessage(error)
            }
        })
    }

    /**
     * A null cartId is passed straight to CartUtil.
     */
    override fun deleteItem(cartId: String?) {
        view?.showLoadingIndicator(R.string.removing_item)

        CartUtil.removeItemFromCart(cartId, object : CartUtil.CartCallback {
            override fun onSuccess() {
                view?.hideLoadingIndicator()
                view?.reloadData()
            }

            override fun onError(error: String) {
                view?.hideLoadingIndicator()
                view?.showMessage(error)
            }
        })
    }

    /**
     * Geocodes the text and places a marker from the first result only. Empty results and errors
     * draw nothing, and isStore is passed through to tell the view which marker it is.
     */
    override fun getGoogleLatLng(address: String, isStore: Boolean) {
        val disp = googleHttp.getAddressInfo(address)
            .defaultSubscribeAndObserve()
            .subscribe({ result ->
                if (result.results.isNotEmpty()) {
                    view?.drawMarkerFromGoogle(result.results[0].geometry!!.latLng!!, isStore)
                }
            }, { throwable -> throwable.printStackTrace() })
        addDisposable(disp)
    }

    override fun detachView() {
        // Every callback reaches the view through view?, so results that arrive after detach are
        // dropped rather than shown. Pending status checks are removed.
        refreshHandler.removeCallbacksAndMessages(null)
        view = null
    }
}
