/*
 * The result of an order confirmation, exposing only the success flag.
 */
package store.dpos.com.v2.api.response

class ConfirmOrderResponse(private val success: Boolean) {
    fun isSuccess(): Boolean = success
}
