/*
 * Fetches half-and-half sizes for the current store and drives the view from the chosen size.
 * attachView shows both loaders, keeps the response in halfHalf, lists the sizes and selects the
 * first one. selectSize reads that stored response, so it does nothing until a fetch has
 * succeeded, or when the size is not in it.
 */
package store.dpos.com.v2.ui.mvp.presenter

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.api.response.HalfHalfResponse
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.ui.mvp.contract.HalfHalfContract
import store.dpos.com.v2.util.CurrentLocationMgr

class HalfHalfPresenter @Inject constructor(var view: HalfHalfContract.View?, val menuHttp: MenuHttp) : HalfHalfContract.Presenter {

    override var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Null until the first successful response; it is never cleared afterwards.
     */
    private var halfHalf: HalfHalfResponse? = null

    override fun attachView() {
        view?.showMainLoader()
        view?.showItemLoader()
        addDisposable(menuHttp.getHalfHalf(CurrentLocationMgr.clientCode)
                .defaultSubscribeAndObserve()
                .doOnTerminate {
                    view?.hideMainLoader()
                    view?.hideItemLoader()
                }
                .subscribe({ response ->
                    halfHalf = response
                    // An empty size list, like a failed fetch, shows the no-items state instead of
                    // selecting a size.
                    if (response.sizes.isEmpty()) {
                        view?.showNoItems()
                    } else {
                        view?.showSizes(response.sizes.map { it.size })
                        selectSize(response.sizes[0].size)
                    }
                }, { e ->
                    view?.showNoItems()
                    handleError(e, view)
                }))
    }

    /** The scheme comes first so the price the size change recomputes already uses it. */
    override fun selectSize(size: String) {
        val selected = halfHalf?.sizes?.firstOrNull { it.size == size } ?: return
        view?.updateMaxToppingsAndScheme(selected.max_toppings, selected.surcharge,
                selected.use_greater_scheme, selected.half_toppings_price)
        // Options are hidden, rather than shown as an empty list, when the size has none.
        if (selected.options.isEmpty()) view?.hideOptions() else view?.showOptions(selected.options)
        view?.updateSelectedSize(size)
        if (selected.items.isEmpty()) view?.showNoItems() else view?.updateItems(selected.items)
    }

    override fun detachView() {
        view = null
        disposables.clear()
    }
}
