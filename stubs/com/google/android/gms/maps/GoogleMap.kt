// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (a renderer, not available here): keeps the
// markers and UI settings the app gives it; nothing is drawn on the placeholder view. Fitting the camera to
// bounds needs the map view laid out, as on a real map.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val mapView: () -> View?) {

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    val uiSettings = UiSettings()
    private val shown = ArrayList<Marker>()
    val markers: List<Marker> get() = shown.toList()

    /** Calls back on the main thread once the map view has been laid out. */
    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback) {
        val view = mapView() ?: return
        if (view.width > 0) Handler(Looper.getMainLooper()).post { callback.onMapLoaded() }
        else view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                callback.onMapLoaded()
            }
        })
    }

    fun moveCamera(update: CameraUpdate) {
        if (!update.fitsBounds) return
        mapView()?.takeIf { it.width > 0 && it.height > 0 }
            ?: throw IllegalStateException("Map size can't be 0: the map view is not laid out yet")
    }

    fun addMarker(options: MarkerOptions): Marker {
        requireNotNull(options.latLng) { "A marker needs a position" }
        return Marker(this).also { shown += it }
    }

    internal fun remove(marker: Marker) {
        shown.remove(marker)
    }
}
