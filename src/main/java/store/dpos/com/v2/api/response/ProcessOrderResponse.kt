/*
 * The result of placing an order: the JSON success key maps to isSuccess, alongside a response
 * code and message.
 */
package store.dpos.com.v2.api.response

import com.google.gson.annotations.SerializedName

class ProcessOrderResponse(val orderID: String?, @SerializedName("success") val isSuccess: Boolean, val response_code: Int, val message: String?)
