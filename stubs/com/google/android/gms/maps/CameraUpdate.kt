// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate and CameraUpdateFactory: a camera move
// for the GoogleMap stand-in - a target and zoom, or bounds to fit with padding in pixels.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class CameraUpdate internal constructor(
    internal val target: LatLng?,
    internal val zoom: Float?,
    internal val bounds: LatLngBounds?,
    internal val padding: Int
)

object CameraUpdateFactory {
    /** A null target keeps the camera's target and changes only the zoom. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng?, zoom: Float) = CameraUpdate(latLng, zoom, null, 0)

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(null, null, bounds, padding)
}
