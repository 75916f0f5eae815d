/*
 * Declares a view that shows store info, an order and a loyalty record, and a presenter with one
 * load call for each; PickupDeliveryPresenter implements it.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.api.response.StoreInfoResponse
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.loyalty.Loyalty

interface PickupDeliveryContract {
    interface View : BaseContract.View {
        fun updateViews(storeInfoResponse: StoreInfoResponse)
        fun showOrder(order: Order)
        fun showLoyalty(loyalty: Loyalty)
    }

    interface Presenter : BaseContract.Presenter {
        fun loadStoreInfo()
        fun loadLastOrder()
        fun loadLoyalty()
    }
}
