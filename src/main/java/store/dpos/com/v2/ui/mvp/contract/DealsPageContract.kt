/*
 * Contract of the deals page. The presenter is attached with plu, isAvailable, specialToday and
 * hasPromocode, and answers through the view with the deal, its pickup-only and minimum-order
 * values, error text and the deal items to choose from.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.model.menu.deal.OODeal
import store.dpos.com.v2.model.menu.deal.OODealItem

interface DealsPageContract {
    interface View : BaseContract.View {
        fun updateView(deal: OODeal)
        fun updatePickupOnly(pickupOnly: Int?)
        fun updateMinOrder(min_order: Double?)
        fun showErrorMessage(msg: String)
        fun showSelections(selections: List<OODealItem>)
    }

    interface Presenter : BaseContract.Presenter {
        fun attachView(plu: String, isAvailable: Boolean, specialToday: String, hasPromocode: Boolean)
    }
}
