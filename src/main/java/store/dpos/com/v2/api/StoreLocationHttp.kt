/*
 * Declares the store lookups. Stores are listed per account; details, order times and streets are
 * then read per store, by client code or client id.
 */
package store.dpos.com.v2.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import store.dpos.com.v2.api.response.OrderTimeListResponse
import store.dpos.com.v2.api.response.StoreInfoResponse
import store.dpos.com.v2.api.response.StoreLocationListResponse
import store.dpos.com.v2.api.response.StreetListResponse

interface StoreLocationHttp {

    /**
     * The offered times depend on the order type.
     */
    @GET("store/times")
    fun getTimeList(@Query("client_code") clientCode: String, @Query("order_type") orderType: String): Observable<OrderTimeListResponse>

    /**
     * Takes the account id, as OOApplication.getAccountId returns it.
     */
    @GET("store/locations")
    fun getStoreLocations(@Query("account_id") accountId: Int): Observable<StoreLocationListResponse>

    @GET("store/info")
    fun getStoreInfo(@Query("client_code") clientCode: String): Observable<StoreInfoResponse>

    @GET("store/streets")
    fun getStreets(@Query("client_id") clientId: Int): Observable<StreetListResponse>
}
