// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions, Marker, BitmapDescriptor and
// BitmapDescriptorFactory: a marker needs a position and is kept by the GoogleMap stand-in until removed; as
// nothing is drawn, its title, snippet and icon are not kept.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

class MarkerOptions {
    internal var latLng: LatLng? = null

    fun position(latLng: LatLng): MarkerOptions = apply { this.latLng = latLng }
    fun title(title: String?): MarkerOptions = this
    fun snippet(snippet: String?): MarkerOptions = this
    fun icon(icon: BitmapDescriptor?): MarkerOptions = this
}

class Marker internal constructor(private val map: GoogleMap) {
    fun remove() = map.remove(this)
}

class BitmapDescriptor internal constructor()

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor()

    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor()
}
