package store.dpos.com.v2.model.menu

import store.dpos.com.v2.model.cart.CartArray

/**
 * The server's answer to a promo code: an error message, or the updated cart, or a deal to build,
 * or an item whose options must be picked; a notification may come with any of them.
 */
class PromoCodeResponse(var error: Boolean = false, var message: String? = null, var notification: String? = null,
                        var cart_array: CartArray? = null, var deal: OOMenuItem? = null, var item: OOMenuItem? = null,
                        var single_promo_code: String? = null) {
    val isCartArray: Boolean get() = cart_array != null
    val isDeal: Boolean get() = deal != null
    val isOptionItem: Boolean get() = item != null

    fun hasErrors() = error
    fun hasNotification() = !notification.isNullOrEmpty()
    fun getCartArrayMessage(promocode: String): String =
            if (message.isNullOrEmpty()) "Promo code $promocode has been applied" else message!!
}
