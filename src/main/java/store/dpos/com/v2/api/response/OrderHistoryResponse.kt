/*
 * The order history list, null when absent; toOrderList turns null into an empty list.
 */
package store.dpos.com.v2.api.response

import store.dpos.com.v2.model.Order

class OrderHistoryResponse(val orders: List<Order>?)
