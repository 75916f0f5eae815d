/*
 * Models the store-info reply that Gson fills from JSON, turning the raw status strings and 0/1
 * integer flags of the store, pickup and delivery sections into yes/no checks. Status tests
 * compare with the companion constants ignoring case, and a null status reads as false. The
 * top-level methods combine the sections, so pickup or delivery is offered only when its own
 * status is shown and the store can take orders.
 */
package store.dpos.com.v2.api.response

import com.google.gson.annotations.SerializedName
import store.dpos.com.v2.model.menu.OOMenuItem
import java.util.ArrayList

class StoreInfoResponse {

    var store: Store? = null
    var pickup: StoreInfoResponse.Pickup? = null
    var delivery: StoreInfoResponse.Delivery? = null

    /**
     * True only when delivery, pickup and store all report pre-ordering; Elvis binds tighter than
     * &&, so each null section counts as false.
     */
    fun isPreOrdering(): Boolean {
        return (delivery?.isPreOrdering() ?: false
                && pickup?.isPreOrdering() ?: false
                && store?.isPreOrdering() ?: false)
    }

    fun isFutureOrdering(): Boolean {
        return (delivery?.isFutureOrdering() ?: false
                && pickup?.isFutureOrdering() ?: false
                && store?.isPreOrdering() ?: false)
    }

    /**
     * A null store already fails storeCanTakeOrders, so the != true clause only matters when the
     * store is present.
     */
    fun showPickup(): Boolean {
        return pickup?.isShown() ?: false
                && store?.storeCanTakeOrders() ?: false
                && store?.isDeliveryOnly() != true
    }

    fun showDelivery(): Boolean {
        // Delivery is hidden when isPickupOnly is true, which also covers a store whose three
        // flags are all 0.
        return delivery?.isShown() ?: false
                && store?.storeCanTakeOrders() ?: false
                && store?.isPickupOnly() != true
    }

    inner class Pickup {
        var status: String? = null
        @SerializedName("estimate_time")
        private var estimateTime: Int = 0
        var disable_order_pickup_requested_time: String? = "0"

        /**
         * Formats the raw minutes for display, so 20 becomes "20 mins. est.".
         */
        val estimate_time: String
            get() = "$estimateTime mins. est."

        /**
         * Only the exact string "1" disables it; the default "0", null or any other value leaves
         * requested times enabled.
         */
        fun isRequestTimeDisabled(): Boolean {
            return disable_order_pickup_requested_time == "1"
        }

        fun setEstimate_time(estimate_time: Int) {
            this.estimateTime = estimate_time
        }

        /**
         * Taking orders, pre-ordering and future ordering all show the option; any other status,
         * or null, hides it.
         */
        fun isShown(): Boolean = when {
            status == null -> false
            status.equals(TAKING_ORDERS, ignoreCase = true) -> true
            status.equals(PREORDERING, ignoreCase = true) -> true
            status.equals(FUTURE_ORDERING, ignoreCase = true) -> true
            else -> false
        }

        fun isPreOrdering(): Boolean = when {
            status == null -> false
            status.equals(PREORDERING, ignoreCase = true) -> true
            else -> false
        }

        fun isFutureOrdering(): Boolean = when {
            status == null -> false
            status.equals(FUTURE_ORDERING, ignoreCase = true) -> true
            else -> false
        }

    }

    inner class Delivery {

        @SerializedName("available")
        var isAvailable: Boolean = false
        var start: String? = null
        var end: String? = null

        var status: String? = null
        @SerializedName("estimate_time")
        private var estimateTime: Int = 0
        var disable_order_delivery_requested_time: String? = "0"

        val estimate_time: String
            get() = "$estimateTime mins. est."

        fun isRequestTimeDisabled(): Boolean {
            return disable_order_delivery_requested_time == "1"
        }

        fun setEstimate_time(estimate_time: Int) {
            this.estimateTime = estimate_time
        }

        fun isShown(): Boolean = when {
            status == null -> false
            status.equals(TAKING_ORDERS, ignoreCase = true) -> true
            status.equals(PREORDERING, ignoreCase = true) -> true
            status.equals(FUTURE_ORDERING, ignoreCase = true) -> true
            else -> false
        }

        fun isPreOrdering(): Boolean = when {
            status == null -> false
            status.equals(PREORDERING, ignoreCase = true) -> true
            else -> false
        }

        fun isFutureOrdering(): Boolean = when {
            status == null -> false
            status.equals(FUTURE_ORDERING, ignoreCase = true) -> true
            else -> false
        }

    }

    inner class Store {

        var status: String? = null

        @SerializedName("store_open")
        var isOpen: Boolean = true
        var pickup_only: Int? = 0
        var delivery_only: Int? = 0
        var allow_delivery: Int? = 0
        var promotional_program: Int? = 0
        var remove_reorder: Int? = 0
        var open_time: String? = null
        var close_time: String? = null
        var remaining_time: String? = null

        @SerializedName("pre-order")
        var pre_order: Int = 0

        @SerializedName(value = "pre-order_start_time")
        var preOrderStartTime: String? = null
        var current_store_time: String? = null
        var drivers_tip_plu: String? = null
        var upsell: ArrayList<OOMenuItem>? = null

        /**
         * Being online is required in every case; a closed online store can still take orders
         * while pre-ordering, e.g. pre_order 1 with a start time set.
         */
        fun storeCanTakeOrders(): Boolean {
            return (isOpen && isOnline
                    || isPreOrdering() && isOnline)
        }

        val isOnline: Boolean
            get() = when {
                status == null -> false
                status.equals(ONLINE, ignoreCase = true) -> true
                else -> false
            }

        /**
         * Needs a positive pre_order and a non-empty start time; pre_order 1 with a null or empty
         * start time is not pre-ordering.
         */
        fun isPreOrdering(): Boolean {
            return pre_order > 0 && !preOrderStartTime.isNullOrEmpty()
        }

        // Pickup only when flagged, or when no pickup, delivery or allow-delivery flag is set at all
        fun isPickupOnly(): Boolean {
            // Nullable flags compare unequal to 0 and 1, so a null pickup_only with the other
            // flags 0 gives false.
            return pickup_only == 1 || pickup_only == 0 && delivery_only == 0 && allow_delivery == 0
        }

        /**
         * Only the value 1 counts; 0, null or other numbers give false, and the same holds for the
         * promo and reorder flags below.
         */
        fun isDeliveryOnly(): Boolean {
            return delivery_only == 1
        }

        fun showPromocodeOnCheckout(): Boolean {
            return promotional_program == 1
        }

        fun reorderDisabled(): Boolean {
            return remove_reorder == 1
        }
    }

    companion object {
        /**
         * Matched case-insensitively against the status fields, so "ONLINE" also counts as online.
         */
        private val TAKING_ORDERS = "taking_orders"
        private val ONLINE = "online"
        private val PREORDERING = "preordering"
        private val FUTURE_ORDERING = "future_ordering"
    }
}
