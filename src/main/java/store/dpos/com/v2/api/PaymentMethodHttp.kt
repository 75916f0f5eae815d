/*
 * Fetches a payment client token, reading the JSON object as a plain string map.
 */
package store.dpos.com.v2.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface PaymentMethodHttp {

    @GET("payment/client_token")
    fun getClientToken(@Query("access_token") accessToken: String): Observable<Map<String, String>>
}
