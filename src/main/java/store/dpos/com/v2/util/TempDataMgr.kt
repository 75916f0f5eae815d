/*
 * Holds the signed-in customer's session data in process-wide fields: the customer, streets,
 * loyalty, addresses, orders and cards, plus two flags. accessToken and customerId are read
 * through currentCustomer, so they change as soon as the customer is set or cleared. reset clears
 * the customer and all cached lists but leaves both flags. getFilteredAddresses keeps only
 * addresses whose client_id equals CurrentLocationMgr.clientId.
 */
package store.dpos.com.v2.util

import store.dpos.com.v1.model.OOCreditCard
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.StoreStreet
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.model.customer.CustomerAddress
import store.dpos.com.v2.model.loyalty.Loyalty

object TempDataMgr {

    val TAG = "TempDataMgr"

    var hasPaymentTypeReselected = false
    var hasValidToken = false
    var currentCustomer: Customer? = null
    // Reads always come from the current customer; the stored value is not used
    var accessToken = ""
        get() = currentCustomer?.accessToken ?: ""
    /**
     * Reads give 0 when no customer is set.
     */
    var customerId = 0
        get() = currentCustomer?.customerId ?: 0
    var streets: List<StoreStreet>? = null
    var loyalty: Loyalty? = null
    var addresses: List<CustomerAddress>? = null
    var orders: List<Order>? = null

    var creditCards:List<OOCreditCard>? = null

    fun reset() {
        OOApplication.logToCrashlytics(TAG, "Resetting temp data")
        currentCustomer = null
        streets = null
        loyalty = null
        addresses = null
        orders = null
        creditCards = null
        // Later reads still go through currentCustomer, now null, so they return "" either way.
        accessToken = ""
    }

    fun getCurrentFilteredAddresses(): List<CustomerAddress>? {
        return getFilteredAddresses(addresses)
    }

    fun getFilteredAddresses(addresses: List<CustomerAddress>?): List<CustomerAddress>? {
        // Null input gives null, while a list with no matches gives an empty list.
        var filtered: MutableList<CustomerAddress>? = null

        if (addresses != null) {
            filtered = mutableListOf()
            for (a in addresses) {
                if (a.client_id == CurrentLocationMgr.clientId) {
                    filtered.add(a)
                }
            }
        }

        return filtered
    }

    fun updateAccessToken(accessToken: String) {
        // With no current customer the token is dropped; otherwise accessToken reads return it at
        // once.
        currentCustomer?.let {
            it.accessToken = accessToken
        }
    }
}
