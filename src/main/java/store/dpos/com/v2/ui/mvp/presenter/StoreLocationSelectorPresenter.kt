/*
 * Supplies the store location list to the selector view. Fetched locations are saved to Realm
 * before they are shown, so the next attach finds them stored and skips the request. detachView
 * drops the view and clears the request, so a late answer is ignored.
 */
package store.dpos.com.v2.ui.mvp.presenter

import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.saveAll
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.ui.mvp.contract.StoreLocationSelectorContract

class StoreLocationSelectorPresenter @Inject constructor(var view: StoreLocationSelectorContract.View?,
                                                         val storeLocationHttp: StoreLocationHttp) : StoreLocationSelectorContract.Presenter {

    override var disposables: CompositeDisposable = CompositeDisposable()

    /** Stored locations are shown first; the server is asked only when none are stored. */
    override fun attachView() {
        val stored = StoreLocation().queryAll()
        if (stored.isNotEmpty()) {
            view?.showStoreLocations(stored)
            return
        }
        addDisposable(storeLocationHttp.getStoreLocations(OOApplication.getAccountId())
                .defaultSubscribeAndObserve()
                .subscribe({ (locations) ->
                    locations.saveAll()
                    view?.showStoreLocations(locations)
                }, { e -> handleError(e, view) }))
    }

    override fun detachView() {
        view = null
        disposables.clear()
    }
}
