package store.dpos.com.v2.model.menu.deal

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem

/** A picked deal item and its cart lines: the item first, then its toppings. */
@Parcelize
class SelectedDealItem(val dealItem: DealMenuItem, val cartItems: List<CartItem>) : Parcelable
