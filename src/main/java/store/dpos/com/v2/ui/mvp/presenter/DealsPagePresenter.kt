/*
 * Loads one deal by its PLU for the current store, shows it, and decides whether it may be ordered
 * now. The overload of attachView fetches the deal behind a loader and hands it to the view. It
 * then either shows the refusal message or passes on pickup-only, minimum order and the deal's
 * selections. detachView drops the view and clears pending requests, so a late answer reaches no
 * view.
 */
package store.dpos.com.v2.ui.mvp.presenter

import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject
import store.dpos.com.R
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserveWithLoader
import store.dpos.com.v2.model.menu.deal.OODeal
import store.dpos.com.v2.ui.mvp.contract.DealsPageContract
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

class DealsPagePresenter @Inject constructor(var view: DealsPageContract.View?, val menuHttp: MenuHttp) : DealsPageContract.Presenter {

    override var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The no-argument attachView does nothing; the deal loads only through the overload that takes
     * its PLU.
     */
    override fun attachView() {}

    override fun attachView(plu: String, isAvailable: Boolean, specialToday: String, hasPromocode: Boolean) {
        addDisposable(menuHttp.getDeal(plu, CurrentLocationMgr.clientCode)
                .defaultSubscribeAndObserveWithLoader(view, R.string.loading_deal)
                .subscribe({ deal ->
                    view?.updateView(deal)
                    val refusal = getRefusal(deal, plu, isAvailable, specialToday, hasPromocode)
                    if (refusal != null) {
                        view?.showErrorMessage(refusal)
                    } else {
                        view?.updatePickupOnly(deal.pickup_only)
                        view?.updateMinOrder(deal.min_order)
                        view?.showSelections(deal.selections ?: emptyList())
                    }
                }, { e -> view?.showErrorMessage(e.message ?: "") }))
    }

    /**
     * Why the deal cannot be ordered now, or null when it can. specialToday lists the day numbers
     * (1 = Monday .. 7 = Sunday) the deal runs on; empty means every day. A deal that is not active
     * on the menu is offered only through a promo code.
     */
    private fun getRefusal(deal: OODeal, plu: String, isAvailable: Boolean, specialToday: String, hasPromocode: Boolean): String? {
        // Entries that are not numbers in 1..7 are dropped, so "1, 3,x,9" gives [1, 3]; a string
        // with no valid entry leaves the list empty, which turns the day check off.
        val days = specialToday.split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it in 1..7 }
        // Calendar counts Sunday as 1 through Saturday as 7; this shifts to Monday 1 through
        // Sunday 7. For example, Monday gives (2+5)%7+1 = 1 and Sunday gives (1+5)%7+1 = 7.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        val limit = deal.limit_per_customer ?: 0
        // The checks run in this order and the first one that fails is the message shown.
        return when {
            !isAvailable -> "This deal is not available at the moment"
            days.isNotEmpty() && today !in days ->
                "This deal is only available on " + days.joinToString(", ") { DAY_NAMES[it - 1] }
            deal.deal_active == 0 && !hasPromocode -> "This deal is only available with a promo code"
            // A missing or zero limit_per_customer means no limit; otherwise the count CartUtil
            // reports for this PLU must stay below it.
            limit > 0 && CartUtil.getAddedDealCount(plu) >= limit -> "This deal is limited to $limit per order"
            else -> null
        }
    }

    override fun detachView() {
        view = null
        disposables.clear()
    }

    companion object {
        val DAY_NAMES = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    }
}
