/*
 * The presenter loads store locations on request, and the view shows the resulting list.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.model.StoreLocation

interface RegisterStoreContract {
    interface View : BaseContract.View {
        fun showStoreLocations(storeLocations: List<StoreLocation>)
    }

    interface Presenter : BaseContract.Presenter {
        fun loadStoreLocations()
    }
}
