package store.dpos.com.v2.model.customer

/** A saved delivery address of the customer at one store (client_id). */
class CustomerAddress(
        var address_id: Int = 0,
        var client_id: Int = 0,
        var customer_street_number: String? = null,
        var customer_street_name: String? = null,
        var customer_suburb: String? = null
)
