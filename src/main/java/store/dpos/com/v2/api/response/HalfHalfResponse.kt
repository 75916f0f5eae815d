/*
 * Half-and-half choices per size: the topping limit, surcharge, pricing flags, options, and the
 * items offered for that size.
 */
package store.dpos.com.v2.api.response

import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem

class HalfHalfResponse(val sizes: List<HalfHalfSize>)

class HalfHalfSize(val size: String, val max_toppings: Int, val surcharge: Double, val use_greater_scheme: Boolean,
                   val half_toppings_price: Boolean, val options: List<OOMenuItemOption>, val items: List<DealMenuItem>)
