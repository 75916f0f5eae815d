// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate and CameraUpdateFactory: a camera move
// for the GoogleMap stand-in, which draws nothing; it only tells a move to a point from a fit to bounds.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class CameraUpdate internal constructor(internal val fitsBounds: Boolean)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng?, zoom: Float) = CameraUpdate(false)

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(true)
}
