package store.dpos.com.v2.model

import com.google.android.gms.maps.model.LatLng
import io.realm.RealmObject

/**
 * A store of the account, kept in the Realm store and read by Gson from the store list.
 * The stored fields match store_dpos_com_v2_model_StoreLocationRealmProxyInterface.
 */
open class StoreLocation : RealmObject() {
    var alertText: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    var clientUrl: String? = null
    var clientCode: String? = null
    var clientId: Int = 0
    var clientSuburb: String? = null
    var clientAccountName: String? = null
    var clientPhone: String? = null
    var timeZone: String? = null
    var clientPostCode: String? = null
    var clientState: String? = null
    var clientAddress: String? = null
    var accountId: Int = 0
    var storeName: String? = null
    var paymentTypes: PaymentTypes? = null
    var themeHeaderColor: String? = null
    var themeFontColor: String? = null
    var themeBgColor: String? = null
    var themePrimaryColor: String? = null
    var themeSecondaryColor: String? = null
    var themeButtonColor: String? = null
    var themeLabelColor: String? = null
    var themeButtonTextColor: String? = null
    var themeLogoImage: String? = null
    var themeBgImage: String? = null
    var deliveryOnlyStore: Int? = null
    var pickupOnlyStore: Int? = null
    var hideDistance: Int? = null

    /** "street, suburb state postcode", leaving out the blank parts. */
    val completeAddress: String
        get() = listOf(clientAddress, listOf(clientSuburb, clientState, clientPostCode)
                .filterNot { it.isNullOrBlank() }.joinToString(" "))
                .filterNot { it.isNullOrBlank() }.joinToString(", ")

    /** Always a position; 0,0 means "unknown", which the order screen geocodes from completeAddress. */
    val latLng: LatLng?
        get() = LatLng(lat, lng)
}
