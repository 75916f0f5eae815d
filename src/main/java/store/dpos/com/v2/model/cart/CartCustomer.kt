package store.dpos.com.v2.model.cart

/** The customer details sent with a cart. */
class CartCustomer(var customerId: Int, var email: String?, var phoneNumber: String?,
                   var deliveryStreet: String?, var deliverySuburb: String?)
