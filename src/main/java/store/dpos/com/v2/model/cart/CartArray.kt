package store.dpos.com.v2.model.cart

import store.dpos.com.v2.model.loyalty.program.LoyaltyProgram

/** The cart's lines, their total and the part of it a discount may apply to (discountable_total). */
class CartArray(var items: MutableList<CartItem>? = ArrayList(), var total: Double = 0.0,
                var discountable_total: Double = 0.0, var loyaltyProgram: LoyaltyProgram? = null) {

    val parentedItemsWithHalfHalf: List<ParentCartItem> get() = getParentedItemsWithHalfHalf(items.orEmpty())

    fun addToTotal(amount: Double, includeToDiscount: Boolean) {
        total = cents(total + amount)
        if (includeToDiscount) discountable_total = cents(discountable_total + amount)
    }

    fun removeTotal(amount: Double, includeToDiscount: Boolean) = addToTotal(-amount, includeToDiscount)

    /**
     * Sums the lines again, one group (a top line with its children, or a half-and-half) at a time:
     * as when a group is added, a priced line that is not discountable keeps its group out of the
     * discountable part.
     */
    fun recountTotal() {
        total = 0.0
        discountable_total = 0.0
        val all = items.orEmpty()
        fun root(item: CartItem): CartItem =
                item.parent_id?.let { p -> all.firstOrNull { it !== item && it.cart_id == p } }?.let { root(it) } ?: item
        all.groupBy { root(it).let { r -> (if (r.half_half == 1) r.sub_id else null) ?: r.cart_id ?: r } }.values.forEach { group ->
            val priced = group.filter { it.shouldIncludePrice() }
            addToTotal(priced.sumOf { it.totalPrice }, priced.all { it.isDiscountable })
        }
    }

    companion object {
        const val HALF_HALF_NAME = "Half & Half"

        private fun cents(value: Double) = Math.round(value * 100) / 100.0

        /**
         * Top lines (no parent_id), each with its children and their children by parent_id. The
         * halves of a half-and-half (half_half 1, same sub_id) become the children of one line whose
         * cart_id is that sub_id, priced at the halves' sum and carrying their option.
         */
        fun getParentedItemsWithHalfHalf(items: List<CartItem>): List<ParentCartItem> {
            fun node(item: CartItem): ParentCartItem = ParentCartItem(item, items
                    .filter { it !== item && it.parent_id != null && it.parent_id == item.cart_id }
                    .mapTo(ArrayList()) { node(it) }, item.isDiscountable)

            val result = ArrayList<ParentCartItem>()
            items.filter { it.parent_id.isNullOrEmpty() }.forEach { item ->
                val subId = item.sub_id
                if (item.half_half != 1 || subId.isNullOrEmpty()) {
                    result.add(node(item))
                    return@forEach
                }
                val group = result.firstOrNull { it.mainItem.cart_id == subId }
                        ?: ParentCartItem(CartItem(cart_id = subId, description = HALF_HALF_NAME, count = item.count, price = 0.0))
                                .also { result.add(it) }
                val main = group.mainItem
                main.price = cents((main.price ?: 0.0) + (item.price ?: 0.0))
                if (!main.hasOptionId()) main.option_id = item.option_id
                if (!item.isDiscountable) main.disable_discount = "1"
                group.isDiscountable = main.isDiscountable
                group.children.add(node(item))
            }
            return result
        }
    }
}
