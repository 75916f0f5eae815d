/*
 * Presenter for an order status screen that loads the customer's order history and shows either
 * the order it was given or the first order in that history. When no order was supplied, the first
 * load also confirms that order with the server and then refreshes the access token, with each
 * step retried against its own counter. It also fetches driver geolocation and geocodes addresses
 * for map markers. Every subscription is added to the shared CompositeDisposable, and each
 * callback goes through the nullable view, so calls made after detachView reach nothing.
 */
package store.dpos.com.v2.ui.mvp.presenter

import android.util.Log

import io.reactivex.disposables.CompositeDisposable

import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.GoogleHttp
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.api.NotificationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.toOrderList
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.ui.activity.OrderStatusActivity
import store.dpos.com.v2.ui.interfaces.HasDisposable
import store.dpos.com.v2.ui.mvp.contract.OrderStatusContract
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

class OrderStatusPresenter(
    var view: OrderStatusContract.View?,
    var customerHttp: CustomerHttp,
    var googleHttp: GoogleHttp,
    var menuHttp: MenuHttp,
    var notificationHttp: NotificationHttp,
    override var disposables: CompositeDisposable
) : OrderStatusContract.Presenter, HasDisposable {

    val TAG = "OrderStatusPrsntr"
    val MAX_RETRIES = 5
    var confirmationTry = 0
    var tokenTry = 0
    var order: Order? = null
    var sendEmail = false

    override fun attachView(order: Order?) {
        this.order = order
        // Confirmation is wanted only when the presenter must find the order itself in the
        // history.
        sendEmail = this.order == null
        attachView()
    }

    override fun attachView() {
        if (order == null) {
            loadLatestOrder(false)
        } else {
            view?.showOrder(order!!)
        }
    }

    override fun loadLatestOrder(isUpdate: Boolean) {
        val subs = customerHttp.getOrderHistory(
            TempDataMgr.accessToken,
            CurrentLocationMgr.clientId
        )
            .defaultSubscribeAndObserve()
            .doOnSubscribe {
                // Only the first load shows the spinner, so update polls refresh silently.
                if (!isUpdate) view?.showLoadingIndicator()
            }
            .doOnTerminate {
                view?.hideLoadingIndicator()
            }
            .subscribe({
                view?.hideLoadingIndicator()
                val orders = it.toOrderList()
                if (orders.isNotEmpty()) {
                    TempDataMgr.orders = orders
                    // A held order is matched by order_id, and null results if the history no
                    // longer contains it, which ends in orderLoadFailed; otherwise the first
                    // element is taken.
                    val latestOrder =
                        if (order != null) orders.find { p -> p.order_id == order!!.order_id }
                        else orders[0]
                    if (latestOrder != null) {
                        view?.showOrder(latestOrder)
                        // The flag is cleared before confirming, so later loads never confirm
                        // again, and update loads never start confirmation.
                        if (!isUpdate && sendEmail) {
                            sendEmail = false
                            confirmOrder(latestOrder.order_id)
                        }
                    } else {
                        view?.orderLoadFailed()
                    }
                } else {
                    view?.orderLoadFailed()
                }
            }, {
                view?.orderLoadFailed()
                it.printStackTrace()
            })
        addDisposable(subs)
    }

    private fun confirmOrder(orderId: Long) {
        // The counter is never reset and is shared by all retries, so with MAX_RETRIES 5 at most
        // four confirm requests are sent: the fifth increment reaches 5 and returns before any
        // request.
        confirmationTry++
        if (confirmationTry >= MAX_RETRIES) return
        menuHttp.confirmOrder(
            accessToken = TempDataMgr.accessToken,
            clientId = CurrentLocationMgr.clientId,
            orderId = orderId
        )
            .defaultSubscribeAndObserve()
            .subscribe({
                // An unsuccessful response and a network error (107) both retry through the same
                // counter; only success moves on to the token refresh.
                if (!it.isSuccess()) {
                    confirmOrder(orderId)
                } else {
                    // refresh access_token after confirming order
                    refreshToken()
                }
            }, {
                confirmOrder(orderId)
            })
            .also { addDisposable(it) }
    }

    private fun refreshToken() {
        // This uses its own counter with the same limit, so at most four refresh requests are
        // sent.
        tokenTry++
        if (tokenTry >= MAX_RETRIES) return
        customerHttp.refreshAccessToken(
            accessToken = TempDataMgr.accessToken
        ).defaultSubscribeAndObserve()
            .subscribe({
                if (!it.isSuccess()) {
                    view?.setResult(OrderStatusActivity.RES_ACCESS_TOKEN_FAIL)
                    this@OrderStatusPresenter.refreshToken()
                } else if (TempDataMgr.accessToken != it.access_token) {
                    view?.setResult(OrderStatusActivity.RES_ACCESS_TOKEN_SUCCESS)
                    TempDataMgr.updateAccessToken(it.access_token!!)
                } else {
                    view?.setResult(OrderStatusActivity.RES_ACCESS_TOKEN_FAIL)
                    this@OrderStatusPresenter.refreshToken()
                }
            }, {
                this@OrderStatusPresenter.refreshToken()
            })
            .also { addDisposable(it) }
    }

    override fun loadDriverInfo(ooTransactionId: String?) {
        val subs = notificationHttp.getDriverInfo(
            transactionId = ooTransactionId,
            clientId = CurrentLocationMgr.clientId
        )
            .defaultSubscribeAndObserve()
            .subscribe({
                val loc = it.geolocation
                // Only the first geolocation entry is drawn; a null or empty list just logs the
                // server message.
                if (loc?.isNotEmpty() == true) {
                    view?.drawDriverDetails(loc[0])
                } else {
                    Log.d(TAG, "" + it.message)
                }
            }, {
                it.printStackTrace()
            })
        addDisposable(subs)
    }

    override fun getGoogleLatLng(address: String, isStore: Boolean) {
        val disposable = googleHttp.getAddressInfo(
            address = address
        )
            .defaultSubscribeAndObserve()
            .subscribe({
                // Only the first geocoding result is used, and empty results draw nothing; isStore
                // is passed through unchanged to the view.
                if (it.results.isNotEmpty()) {
                    view?.drawMarkerFromGoogle(
                        it.results[0]
                            .geometry!!
                            .latLng!!,
                        isStore
                    )
                }
            }, {
                it.printStackTrace()
            })
        addDisposable(disposable)
    }

    override fun detachView() {
        // Pending requests are not disposed here, so a retry chain can keep running, but its view
        // calls become no-ops.
        view = null
    }
}
