package store.dpos.com.v2.model.loyalty

/** The customer's loyalty card: stamps collected towards number_of_orders, and unredeemed reward tokens. */
class Loyalty(
        var loyalty_plu: String? = null,
        var number_of_orders: Int = 0,
        var collected_items: List<CollectedItem>? = null,
        var remaining_token: List<RemainingToken>? = null
) {
    val collectedItemsSize: Int
        get() = collected_items?.size ?: 0

    /** The collected stamps' ids as "1_2_3_" (CartUtil.redeemLoyalty drops the last "_"); null without stamps. */
    fun buildIds(): String? =
            collected_items?.takeIf { it.isNotEmpty() }?.joinToString("") { "${it.id}_" }

    class CollectedItem(var id: Long = 0)

    /** A reward not yet redeemed; ids are its stamps' ids joined by "_". */
    class RemainingToken(var ids: String? = null)
}
