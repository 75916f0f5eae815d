/*
 * An extra topping offered for an item, marked selected or free while the customer picks.
 */
package store.dpos.com.v2.model.menu

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import store.dpos.com.v2.extension.toPriceString

@Parcelize
class OOExtraTopping(var id: Long? = null, var plu: String? = null, var description: String? = null,
                     var price: Double = 0.0, var isSelected: Boolean = false, var isFree: Boolean = false) : Parcelable {
    val priceString: String get() = price.toPriceString()
    /**
     * Half the price, e.g. 3.00 becomes 1.50.
     */
    val halfPriceString: String get() = (price / 2).toPriceString()
}
