/*
 * Polls the driver position for an order; a null transaction id is left out of the query.
 */
package store.dpos.com.v2.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import store.dpos.com.v2.api.response.DriverInfoResponse

interface NotificationHttp {

    @GET("order/driver")
    fun getDriverInfo(@Query("transaction_id") transactionId: String?, @Query("client_id") clientId: Int): Observable<DriverInfoResponse>
}
