// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the map controls' switches, kept as set.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isCompassEnabled = true
    var isZoomControlsEnabled = true
}
