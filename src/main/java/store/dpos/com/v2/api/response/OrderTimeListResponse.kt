/*
 * The order dates a store offers for one order type.
 */
package store.dpos.com.v2.api.response

import store.dpos.com.v2.model.ordertime.OrderDate

class OrderTimeListResponse(val dates: List<OrderDate>)
