package store.dpos.com.v2.model.cart

/** The cart as validated by the server; free_item_special is a deal the cart has earned and not yet claimed. */
class Cart(var cart_array: CartArray = CartArray(), var delivery_fee: String? = null, var page: String? = null,
           var payment_type: String? = null, var free_item_special: CartItem? = null) {

    fun hasFreeDealItem() = !free_item_special?.plu.isNullOrEmpty()
}
