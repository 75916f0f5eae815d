/*
 * @Parcelize writes only the constructor properties to a Parcel, so the derived getters below are
 * recomputed after unparcelling. Gson fills the snake_case fields by their JSON names and maps
 * is_completed to isCompleted.
 */
package store.dpos.com.v2.model

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import store.dpos.com.v2.model.cart.CartItem

/** A placed order from the order history. */
@Parcelize
class Order(
        var order_id: Long = 0,
        var transaction_id: String? = null,
        var order_time: String? = null,
        var requested_time: String? = null,
        /** "pickup" or "delivery", as PickupDeliveryFragment.selectionString sends it. */
        var order_type: String? = null,
        /** "credit" or "cash", as Cart.payment_type sends it. */
        var payment_type: String? = null,
        var total: Double = 0.0,
        var items: List<CartItem>? = null,
        var delivery_address: String? = null,
        var order_status: String? = null,
        @SerializedName("is_completed") var isCompleted: Boolean = false,
        var lat: Double = 0.0,
        var lng: Double = 0.0
) : Parcelable {
    /**
     * A null order type counts as delivery here.
     */
    val isPickup: Boolean
        get() = order_type == "pickup"

    val pickupOrDeliveryString: String
        get() = if (isPickup) "Pickup Address" else "Delivery Address"

    /**
     * Any value other than "credit", null included, shows as Cash.
     */
    val paymentTypeString: String
        get() = if (payment_type == "credit") "Card" else "Cash"

    /**
     * Built fresh on each read; when no coordinates are sent, the position is 0,0.
     */
    val latLng: LatLng?
        get() = LatLng(lat, lng)
}
