// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback: told when a SupportMapFragment
// stand-in's map can be used.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap?)
}
