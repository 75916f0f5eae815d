package store.dpos.com.v2.model

/** A street the store delivers to. */
class StoreStreet(var street: String? = null, var suburb: String? = null, var postcode: String? = null)
