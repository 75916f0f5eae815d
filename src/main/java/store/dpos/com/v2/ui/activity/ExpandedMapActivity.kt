/*
 * Shows the order on a full-screen map with markers for the store, the delivery address and, for
 * deliveries that are not completed, the driver's latest position. The order comes in through the
 * intent, and the map is filled once the map fragment reports it is ready. Each marker added also
 * widens one shared bounds builder and raises markerCount, and zoom reads both once the map has
 * loaded. While the activity is started, a handler re-asks the server for the driver every few
 * seconds, and each answer replaces the previous driver marker.
 */
package store.dpos.com.v2.ui.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import dagger.android.AndroidInjection

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_expanded_map.*

import store.dpos.com.R
import store.dpos.com.v2.api.NotificationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.util.CurrentLocationMgr

/** The order's map in full screen: store, delivery address and, while a delivery is under way, the driver. */
class ExpandedMapActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Intent extra key that the caller must fill with a Parcelable Order.
     */
    companion object {
        val BDL_ORDER = "BDL_ORDER"
    }

    @Inject lateinit var notificationHttp: NotificationHttp

    var order: Order? = null
    var googleMap: GoogleMap? = null
    /**
     * Only the latest driver marker is kept, so a new position can remove the old one before
     * drawing.
     */
    var driverMarker: Marker? = null
    /**
     * Gathers every drawn position, driver refreshes included, so the camera can fit them all.
     */
    val bounds = LatLngBounds.Builder()
    /**
     * Counts the positions included in bounds; zoom only builds bounds when it is above 1, so
     * bounds.build() is never called on an empty builder.
     */
    var markerCount = 0

    val disposables = CompositeDisposable()
    val pollHandler = Handler()
    /** Same 5 second driver refresh as the order status screen. */
    val pollRunnable = object : Runnable {
        override fun run() {
            loadDriver()
            // Reschedules itself, so the loop runs until onStop removes the pending callback.
            pollHandler.postDelayed(this, 5000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expanded_map)
        order = intent.getParcelableExtra(BDL_ORDER)
        imgClose.setOnClickListener { finish() }
        (supportFragmentManager.findFragmentById(R.id.fragmentMap) as? SupportMapFragment)?.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        // Pickup or completed orders have no driver to follow, so polling never starts for them.
        order?.let { if (!it.isPickup && !it.isCompleted) pollHandler.post(pollRunnable) }
    }

    override fun onStop() {
        super.onStop()
        // Stops polling while the screen is not visible; onStart starts it again.
        pollHandler.removeCallbacks(pollRunnable)
    }

    override fun onDestroy() {
        // Disposes any driver request still running, so its result cannot reach a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        map?.uiSettings?.isZoomControlsEnabled = true
        val store = CurrentLocationMgr.currentLocation
        // A store or order with no position is dropped by addMarker, so a marker and its share of
        // the bounds can be missing here.
        addMarker(store?.latLng, store?.storeName, R.drawable.ic_store)
        order?.let { if (!it.isPickup) addMarker(it.latLng, it.delivery_address, R.drawable.ic_your_address) }
        // The camera moves only after the map has loaded, once both markers have been added.
        map?.setOnMapLoadedCallback { zoom() }
    }

    private fun loadDriver() {
        disposables.add(notificationHttp.getDriverInfo(order?.transaction_id, CurrentLocationMgr.clientId)
                .defaultSubscribeAndObserve()
                .subscribe({ response ->
                    response.geolocation?.firstOrNull()?.let {
                        // The stale marker is removed before the new one is drawn, so at most one
                        // driver marker shows.
                        driverMarker?.remove()
                        driverMarker = addMarker(it.latLng, it.driverName, R.drawable.ic_driver)
                    }
                }, { it.printStackTrace() }))
    }

    /** A 0,0 position means no coordinates and is not drawn. */
    private fun addMarker(latLng: LatLng?, title: String?, icon: Int): Marker? {
        if (latLng == null || latLng.latitude == 0.0 && latLng.longitude == 0.0) return null
        // The bounds are widened even when googleMap is still null and no marker is drawn.
        bounds.include(latLng)
        markerCount++
        return googleMap?.addMarker(MarkerOptions().position(latLng).title(title).icon(BitmapDescriptorFactory.fromResource(icon)))
    }

    private fun zoom() {
        val store = CurrentLocationMgr.currentLocation?.latLng
        when {
            // With a store and an address, markerCount is 2, so the camera fits both with 100 px
            // of padding.
            markerCount > 1 -> googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
            // With only the store drawn (a pickup order), the camera centres on it at zoom 15;
            // with no store position, the camera is left alone.
            store != null -> googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(store, 15f))
        }
    }
}
