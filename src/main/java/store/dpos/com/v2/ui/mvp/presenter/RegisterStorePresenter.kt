/*
 * Supplies the list of store locations for the registration flow. attachView reads the locations
 * saved in Realm and downloads them from the server only when none are stored. A download
 * registers geofences for the list, saves it, and makes the first store current when no current
 * location exists. It then shows the list, and a failure shows the error message instead. The
 * request is tracked in disposables, and detachView clears the view.
 */
package store.dpos.com.v2.ui.mvp.presenter

import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.saveAll

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserveWithLoader
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.ui.mvp.contract.RegisterStoreContract
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.GeofenceUtil

class RegisterStorePresenter @Inject constructor(var view: RegisterStoreContract.View?, var storeLocationHttp: StoreLocationHttp) : RegisterStoreContract.Presenter {

    override var disposables: CompositeDisposable = CompositeDisposable()

    override fun attachView() {
        loadStoreLocations()
    }

    override fun loadStoreLocations() {
        // queryAll reads every saved StoreLocation. When that result is non-empty, no request is
        // made and no geofences are added.
        var storeLocations = StoreLocation().queryAll()
        if (storeLocations.isNotEmpty()) {
            view?.showStoreLocations(storeLocations)
        } else {
            downloadLocations()
        }
    }

    private fun downloadLocations() {
        // The response is destructured, and its first component is the location list.
        val downloadLocationDisposable = storeLocationHttp.getStoreLocations(OOApplication.getAccountId())
                .defaultSubscribeAndObserveWithLoader(view, R.string.loading_locations)
                .subscribe(
                        { (storeLocationList) ->
                            GeofenceUtil.addGeofences(storeLocationList)
                            // Saving is skipped for an empty list, so the next attachView tries
                            // the download again.
                            if (storeLocationList.size > 0) {
                                storeLocationList.saveAll()
                            }
                            // When no current location exists yet, the first store becomes
                            // current, and the theme is updated before the list appears.
                            if (CurrentLocationMgr.currentLocation == null && storeLocationList.isNotEmpty()) {
                                CurrentLocationMgr.currentLocation = storeLocationList[0]
                                view?.updateTheme()
                            }
                            // The list is shown even when it is empty.
                            view?.showStoreLocations(storeLocationList)
                        },
                        { e ->
                            view?.showMessage("${e.message}")
                        })
        addDisposable(downloadLocationDisposable)
    }

    /**
     * Results that arrive after this are dropped by the safe calls on view.
     */
    override fun detachView() {
        view = null
    }
}
