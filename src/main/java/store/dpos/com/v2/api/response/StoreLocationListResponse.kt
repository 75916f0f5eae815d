/*
 * Holds the store locations that Gson reads from the JSON locations array.
 */
package store.dpos.com.v2.api.response

import com.google.gson.annotations.SerializedName
import store.dpos.com.v2.model.StoreLocation
import java.util.ArrayList

data class StoreLocationListResponse (@SerializedName("locations") var storeLocations: ArrayList<StoreLocation>)
