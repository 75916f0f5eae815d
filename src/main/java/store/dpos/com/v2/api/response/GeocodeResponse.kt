/*
 * Only geometry is read from each result; Gson skips every other key of the reply.
 */
package store.dpos.com.v2.api.response

import com.google.gson.annotations.SerializedName
import store.dpos.com.v2.model.googlemap.GoogleLatLng

/** A geocoding answer: results[].geometry.location holds lat/lng. */
class GeocodeResponse(val results: List<GeocodeResponse.Result>) {
    class Result(val geometry: Geometry?)
    class Geometry(@SerializedName("location") val latLng: GoogleLatLng?)
}
