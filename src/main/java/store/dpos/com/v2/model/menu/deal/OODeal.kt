/*
 * A deal as the server sends it and Realm stores it: its selections are the OODealItem slots the
 * customer fills, and convertToCartItem makes the deal's own cart line.
 */
package store.dpos.com.v2.model.menu.deal

import io.realm.RealmList
import io.realm.RealmObject
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.fullMediaUrl
import store.dpos.com.v2.util.CartIdGenerator

open class OODeal : RealmObject() {
    var id: Long? = null
    var allow_auto_discount: Int? = null
    var available_before_time: String? = null
    var build_date: String? = null
    var client_id: Int? = null
    var days_available: String? = null
    var deal_active: Int? = null
    var deal_plu: String? = null
    var description: String? = null
    var discount_cheapest_item: Int? = null
    var discount_cheapest_item_plu: String? = null
    var display_deal_always: Int? = null
    var limit_per_customer: Int? = null
    /**
     * Copied onto the deal's cart line by convertToCartItem.
     */
    var min_order: Double? = null
    var pickup_only: Int? = null
    var print_description: String? = null
    /**
     * Each selection is one slot the customer fills or that is added automatically.
     */
    var selections: RealmList<OODealItem>? = null
    var ItemDescription: String? = null
    var media_url: String? = null

    /**
     * A relative media_url goes under the URL in the store.server.url system property; an absolute
     * one is kept.
     */
    val fullImageURL: String get() = fullMediaUrl(media_url)

    /** The deal's own cart line (free: its selections carry the prices), a deal (special 1) with a fresh cart id. */
    fun convertToCartItem() = CartItem(cart_id = CartIdGenerator.generateCartId(), plu = deal_plu, description = description,
            count = 1, price = 0.0, special = 1, min_order = min_order)
}
