// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions, Marker, BitmapDescriptor and
// BitmapDescriptorFactory: what a marker is made of, and a marker kept by the GoogleMap stand-in until removed.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var titleText: String? = null
    internal var snippetText: String? = null
    internal var iconDescriptor: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions = apply { this.latLng = latLng }
    fun title(title: String?): MarkerOptions = apply { titleText = title }
    fun snippet(snippet: String?): MarkerOptions = apply { snippetText = snippet }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { iconDescriptor = icon }
}

class Marker internal constructor(
    private val map: GoogleMap,
    val position: LatLng,
    val title: String?,
    val snippet: String?,
    val icon: BitmapDescriptor?
) {
    fun remove() = map.remove(this)
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image, 0)

    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor(null, resourceId)
}
