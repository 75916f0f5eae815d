/*
 * Loads store info for the current store on attach. For signed-in customers only, it also loads
 * the order history and loyalty record when asked. Each answer goes to the view, and errors go to
 * handleError; the order list and loyalty record are also kept in TempDataMgr. Every request is
 * added to disposables, which detachView clears.
 */
package store.dpos.com.v2.ui.mvp.presenter

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.toOrderList
import store.dpos.com.v2.ui.mvp.contract.PickupDeliveryContract
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

class PickupDeliveryPresenter @Inject constructor(
        private val view: PickupDeliveryContract.View,
        private val storeLocationHttp: StoreLocationHttp,
        private val customerHttp: CustomerHttp
) : PickupDeliveryContract.Presenter {

    override var disposables = CompositeDisposable()

    /**
     * Only store info loads on attach; the last order and loyalty wait for their own calls.
     */
    override fun attachView() = loadStoreInfo()

    override fun detachView() = disposables.clear()

    override fun loadStoreInfo() {
        addDisposable(storeLocationHttp.getStoreInfo(CurrentLocationMgr.clientCode)
                .defaultSubscribeAndObserve()
                .subscribe({ view.updateViews(it) }, { handleError(it, view) }))
    }

    // Guests have no order history or loyalty card.
    private fun isGuest() = TempDataMgr.currentCustomer?.isGuest != false

    override fun loadLastOrder() {
        // isGuest is also true when no customer is set, since != false treats null as a guest.
        if (isGuest()) return
        addDisposable(customerHttp.getOrderHistory(TempDataMgr.accessToken, CurrentLocationMgr.clientId)
                .defaultSubscribeAndObserve()
                .subscribe({
                    val orders = it.toOrderList()
                    TempDataMgr.orders = orders
                    // Only the newest entry (the first in the list) is shown; an empty history
                    // shows nothing.
                    orders.firstOrNull()?.let { order -> view.showOrder(order) }
                }, { handleError(it, view) }))
    }

    override fun loadLoyalty() {
        if (isGuest()) return
        addDisposable(customerHttp.getLoyalty(TempDataMgr.accessToken, CurrentLocationMgr.clientId)
                .defaultSubscribeAndObserve()
                .subscribe({
                    TempDataMgr.loyalty = it
                    view.showLoyalty(it)
                }, { handleError(it, view) }))
    }
}
