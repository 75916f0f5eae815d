package store.dpos.com.v2.model.cart

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import store.dpos.com.v2.extension.toPriceString

/**
 * One cart line as the server takes it. Children point at their parent by parent_id (a deal's
 * items, an item's toppings); the two halves of a half-and-half share a sub_id.
 */
@Parcelize
class CartItem(
        var cart_id: String? = null,
        var parent_id: String? = null,
        var sub_id: String? = null,
        var plu: String? = null,
        var description: String? = null,
        var count: Int? = null,
        var price: Double? = null,
        var option_id: String? = null,
        var option_price: Double? = null,
        var special_price: Double? = null,
        var menu_id: Long? = null,
        var special: Int? = null,
        var half_half: Int? = null,
        var min_order: Double? = null,
        var drivers_tip: String? = null,
        var loyalty_reward: String? = null,
        var single_promo_code: String? = null,
        var disable_discount: String? = null,
        @field:SerializedName("is_discount") private var discount: String? = null,
        @field:SerializedName("excluded_from_reorder") var isExcludedFromReorder: Boolean? = null
) : Parcelable {

    val validDescription: String get() = description.orEmpty()
    val totalPrice: Double get() = (price ?: 0.0) * (count ?: 0)
    val validPriceString: String get() = if (shouldIncludePrice()) totalPrice.toPriceString() else ""
    val specialPrice: Double get() = special_price ?: 0.0
    val optionPrice: Double get() = option_price ?: 0.0
    /** A discount line the server put in. */
    val isDiscount: Boolean get() = discount == "1"
    /** Tips, rewards, discount lines and items flagged so stay out of the discountable part. */
    val isDiscountable: Boolean
        get() = disable_discount != "1" && drivers_tip != "1" && loyalty_reward != "1" && !isDiscount

    fun is_discount(): String? = discount
    fun hasOptionId() = option_id?.toLongOrNull() != null
    /** Only lines actually ordered (count above 0) with a price count towards the total. */
    fun shouldIncludePrice() = (count ?: 0) > 0 && (price ?: 0.0) != 0.0
}
