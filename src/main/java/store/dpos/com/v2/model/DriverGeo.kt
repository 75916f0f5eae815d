package store.dpos.com.v2.model

import com.google.android.gms.maps.model.LatLng

/** The last known position of the driver delivering an order. */
class DriverGeo(var lat: Double = 0.0, var lng: Double = 0.0, var driverName: String? = null) {
    val latLng: LatLng
        get() = LatLng(lat, lng)
}
