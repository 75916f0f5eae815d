/*
 * The result of saving a customer: the saved customer, a success flag and an optional message.
 */
package store.dpos.com.v2.api.response

import store.dpos.com.v2.model.customer.Customer

class SaveCustomerResponse(val customer: Customer?, val success: Boolean, val message: String?)
