/*
 * An address list wrapped in details; either level can be null.
 */
package store.dpos.com.v2.api.response

import store.dpos.com.v2.model.customer.CustomerAddress

class AddressListResponse(val details: AddressListResponse.Details?) {
    class Details(val addresses: List<CustomerAddress>?)
}
