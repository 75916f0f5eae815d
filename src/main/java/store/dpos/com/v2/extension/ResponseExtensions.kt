/*
 * Turns a missing order list into an empty one, so callers need no null check.
 */
package store.dpos.com.v2.extension

import store.dpos.com.v2.api.response.OrderHistoryResponse
import store.dpos.com.v2.model.Order

fun OrderHistoryResponse.toOrderList(): List<Order> = orders ?: emptyList()

