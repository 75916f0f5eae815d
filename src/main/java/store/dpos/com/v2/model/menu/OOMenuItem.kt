/*
 * A menu item as the server sends it and Realm stores it, with display prices and names and a
 * conversion to a one-count cart line. Its price reads the shared PickupDeliveryFragment.isPickup
 * flag, so convertToCartItem takes the price of whichever order type is set when it is called. It
 * parcels as one JSON string through writeJson and GsonCreator, the path ModelSupport gives models
 * holding RealmLists such as item_groups and item_options.
 */
package store.dpos.com.v2.model.menu

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmObject
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.util.CartIdGenerator

open class OOMenuItem : RealmObject(), Parcelable {
    var ItemDescription: String? = null
    var PLU: String? = null
    var SellDelivery: Double? = null
    var SellShop: Double? = null
    var SellSpecial: Double? = null
    var Special: Int? = null
    var SubCategoryID: Long? = null
    var clean_title: String? = null
    var condiment_group_id: Long? = null
    var delivery_only: Int? = null
    var description: String? = null
    var disable_additions: Int? = null
    var disable_from_discount: String? = null
    var display_parent_only: Int? = null
    var group_description: String? = null
    var group_id: Long? = null
    var group_name: String? = null
    var hide_customise_button: Int? = null
    var hide_item: Int? = null
    var hide_on_parent: Int? = null
    var is_available: Boolean? = null
    var is_halfhalf: Int? = null
    var item_description: String? = null
    var item_groups: RealmList<OOMenuItemGroup>? = null
    var item_id: Long? = null
    var item_options: RealmList<OOMenuItemOption>? = null
    var media_url: String? = null
    var menu_id: Long? = null
    var no_options: Int? = null
    var num_free_extra: Int? = null
    var num_toppings: Int? = null
    var out_of_stock: Int? = null
    var pickup_only: Int? = null
    var print_description: String? = null
    var priority: Int? = null
    var round_nearest_5_cents: Int? = null
    var special_today: String? = null

    /** The shop price for pickup, the delivery price (else the shop price) for delivery. */
    val price: Double? get() = if (PickupDeliveryFragment.isPickup) SellShop else SellDelivery ?: SellShop
    /**
     * A missing price is formatted as 0.0.
     */
    val priceString: String get() = (price ?: 0.0).toPriceString()
    /**
     * A blank clean_title falls back to description; if that is null too, the name is empty.
     */
    val validName: String get() = (if (clean_title.isNullOrBlank()) description else clean_title).orEmpty()
    val htmlDescription: String get() = item_description.orEmpty()
    val fullImageURL: String get() = fullMediaUrl(media_url)
    /**
     * Only out_of_stock 1 marks the item out of stock; null or any other value does not.
     */
    val isOutOfStock: Boolean get() = out_of_stock == 1
    val isDeals: Boolean get() = Special == 1
    /**
     * A normal item is neither a deal (Special 1) nor a half-and-half (is_halfhalf 1).
     */
    val isNormalItem: Boolean get() = !isDeals && is_halfhalf != 1

    /** Unknown availability counts as available. */
    fun isAvailable() = is_available != false
    fun hasItemGroups() = !item_groups.isNullOrEmpty()
    fun hasItemOptions() = !item_options.isNullOrEmpty()
    fun isCustomizeButtonDisabled() = hide_customise_button == 1

    /** A one-count cart line for this item with a fresh cart id, at the current order type's price. */
    fun convertToCartItem() = CartItem(cart_id = CartIdGenerator.generateCartId(), plu = PLU, description = validName,
            count = 1, price = price, special = Special, special_price = SellSpecial, menu_id = menu_id,
            disable_discount = disable_from_discount)

    override fun describeContents() = 0
    /**
     * Writes the whole item as one JSON string; CREATOR reads it back with the same Gson instance.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeJson(this)

    companion object {
        // Android looks up CREATOR as a static field, which @JvmField makes of this companion
        // value.
        @JvmField
        val CREATOR = GsonCreator(OOMenuItem::class.java)
    }
}
