/*
 * Wraps the list of streets returned in a street-list reply.
 */
package store.dpos.com.v2.api.response

import store.dpos.com.v2.model.StoreStreet

data class StreetListResponse (var streets: List<StoreStreet>)
