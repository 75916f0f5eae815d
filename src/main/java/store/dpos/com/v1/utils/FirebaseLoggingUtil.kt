/*
 * Sends analytics events. Each overload fills a Bundle that starts with the customer id and adds
 * the fields of the given item or customer. It then hands the Bundle to log, which uses the
 * FirebaseAnalytics instance for the context.
 */
package store.dpos.com.v1.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.customer.Customer

object FirebaseLoggingUtil {

    /**
     * Maps each type to the standard analytics event name that log sends.
     */
    enum class LogType(val event: String) {
        ADD_TO_CART(FirebaseAnalytics.Event.ADD_TO_CART),
        ECOMMERCE_PURCHASE(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE),
        SIGN_UP(FirebaseAnalytics.Event.SIGN_UP)
    }

    const val CURRENCY = "AUD"
    const val PARAM_CUSTOMER_ID = "customer_id"

    /** Logs a cart item (ADD_TO_CART) or an order (ECOMMERCE_PURCHASE) for the customer. */
    @JvmStatic
    fun logEvent(context: Context?, type: LogType, item: Any?, customerId: Int) {
        val params = Bundle()
        params.putInt(PARAM_CUSTOMER_ID, customerId)
        // Anything other than a CartItem or an Order, including null, is logged with the customer
        // id only.
        when (item) {
            is CartItem -> {
                // A null description falls back to plu.
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, item.description ?: item.plu)
                params.putDouble(FirebaseAnalytics.Param.VALUE, item.totalPrice)
                params.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY)
            }
            is Order -> {
                // A null transaction id falls back to the order id; for example, order_id 42 is
                // sent as "42".
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, item.transaction_id ?: item.order_id.toString())
                params.putDouble(FirebaseAnalytics.Param.VALUE, item.total)
                params.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY)
            }
        }
        log(context, type, params)
    }

    /** Logs a customer event (SIGN_UP), with the way the customer signed up. */
    @JvmStatic
    fun logEvent(context: Context?, type: LogType, customer: Customer) {
        val params = Bundle()
        params.putInt(PARAM_CUSTOMER_ID, customer.customerId)
        params.putString(FirebaseAnalytics.Param.METHOD, if (customer.isSocialMediaAccount) "facebook" else "email")
        log(context, type, params)
    }

    private fun log(context: Context?, type: LogType, params: Bundle) {
        // Without a context, nothing is logged and no error is raised.
        if (context == null) return
        FirebaseAnalytics.getInstance(context).logEvent(type.event, params)
    }
}
