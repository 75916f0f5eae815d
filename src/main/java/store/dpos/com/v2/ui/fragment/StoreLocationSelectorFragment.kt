/*
 * Map-based screen for choosing a store location, wired through Dagger injection and a presenter.
 * onAttach injects the presenter before the base class runs, and init attaches the view to it.
 * onMapReady keeps the GoogleMap, turns the compass on and turns the zoom controls off. The theme
 * update and the store list callback do nothing.
 */
package store.dpos.com.v2.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.StoreLocationSelectorContract

@Deprecated("not yet included on this version")
class StoreLocationSelectorFragment : BaseFragment(), StoreLocationSelectorContract.View,
        HasPresenter, OnMapReadyCallback {
    override fun updateTheme() {

    }

    override fun init() {
        presenter.attachView()
    }

    @Inject lateinit var presenter: StoreLocationSelectorContract.Presenter

    override fun getPresenter(): BaseContract.Presenter = presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store_location_selector, container, false)
    }

    override fun onAttach(context: Context?) {
        // Injection runs before super.onAttach, so presenter is already set when the base class
        // takes over.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun showStoreLocations(storeLocations: List<StoreLocation>) {

    }

    override fun onMapReady(map: GoogleMap?) {
        // The map is kept in a field so other members can reach it after this callback; it stays
        // null until the map is ready.
        googleMap = map
        googleMap?.uiSettings?.isCompassEnabled = true
        googleMap?.uiSettings?.isZoomControlsEnabled = false
    }
    var googleMap: GoogleMap? = null
}
