/*
 * Builds circular geofences around store locations and packs them into a GeofencingRequest.
 * addGeofences must run before getGeofencingRequest: it replaces the shared geofence and
 * request-id lists with new ones, adds one fence per location, then stores the locations. Until
 * then geofences is still null.
 */
package store.dpos.com.v2.util

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest

import store.dpos.com.v2.model.StoreLocation

object GeofenceUtil {

    val REQ_NAME = "GeofenceUtil"
    val STORE_METER = 150.0f  // Geofence radius in meters around each store

    var geofences: MutableList<Geofence>? = null
    var requestIds: MutableList<String>? = null
    var storeLocations: List<StoreLocation>? = null

    private fun addGeofence(id:Int, lat: Double, lng: Double) {

        // Ids take the form "GeofenceUtil - 42" for clientId 42, so two locations with the same
        // clientId share an id.
        val queueId = "$REQ_NAME - $id"
        requestIds?.add(queueId)

        geofences?.add(
            Geofence.Builder()
                .setRequestId(queueId)
                .setCircularRegion(
                    lat,
                    lng,
                    STORE_METER
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER or
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                .build()
        )
    }

    fun getGeofencingRequest(): GeofencingRequest {
        val builder = GeofencingRequest.Builder()
        // Fires an enter transition right away for any fence the device is already inside when the
        // request is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        builder.addGeofences(geofences)
        return builder.build()
    }

    fun addGeofences(storeLocations:List<StoreLocation>) {
        requestIds = mutableListOf()
        geofences = mutableListOf()

        for (l in storeLocations) {
            addGeofence(l.clientId, l.lat, l.lng)
        }

        this.storeLocations = storeLocations
    }
}
