// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (a renderer, not available here): keeps the
// markers, camera and UI settings the app gives it; nothing is drawn on the placeholder view. Fitting the camera
// to bounds needs the map view laid out, as on a real map.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

class GoogleMap internal constructor(private val mapView: () -> View?) {

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    val uiSettings = UiSettings()
    private val shown = ArrayList<Marker>()
    val markers: List<Marker> get() = shown.toList()
    var cameraTarget: LatLng? = null
        private set
    var cameraZoom = 2f
        private set

    /** Calls back on the main thread once the map view has been laid out. */
    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback) {
        val view = mapView() ?: return
        if (view.width > 0) Handler(Looper.getMainLooper()).post { callback.onMapLoaded() }
        else view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, a: Int, b: Int, c: Int, d: Int, e: Int, f: Int, g: Int, h: Int) {
                v.removeOnLayoutChangeListener(this)
                callback.onMapLoaded()
            }
        })
    }

    fun moveCamera(update: CameraUpdate) {
        val bounds = update.bounds
        if (bounds == null) {
            update.target?.let { cameraTarget = it }
            update.zoom?.let { cameraZoom = it }
            return
        }
        val view = mapView()?.takeIf { it.width > 0 && it.height > 0 }
            ?: throw IllegalStateException("Map size can't be 0: the map view is not laid out yet")
        val width = (view.width - 2 * update.padding).coerceAtLeast(1)
        val height = (view.height - 2 * update.padding).coerceAtLeast(1)
        // Fractions of the whole Web Mercator world the bounds span across and down; 256 px wide at zoom 0.
        val across = ((bounds.northeast.longitude - bounds.southwest.longitude) / 360).coerceAtLeast(1e-9)
        val down = ((mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * PI)).coerceAtLeast(1e-9)
        cameraTarget = bounds.center
        cameraZoom = min(log2(width / (256 * across)), log2(height / (256 * down))).toFloat().coerceIn(2f, 21f)
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker {
        val position = requireNotNull(options.latLng) { "A marker needs a position" }
        return Marker(this, position, options.titleText, options.snippetText, options.iconDescriptor).also { shown += it }
    }

    fun clear() = shown.clear()

    internal fun remove(marker: Marker) {
        shown.remove(marker)
    }

    private fun mercator(latitude: Double) = ln(tan(PI / 4 + Math.toRadians(latitude.coerceIn(-85.0, 85.0)) / 2))
}
