/*
 * Declares the customer endpoints for Retrofit, which NetworkModule turns into one proxy. Through
 * the RxJava2 adapter, each method returns an Observable that emits the parsed body once and
 * completes, or fails with an HttpException on a non-2xx status. Reads send the access token and
 * client id as query parameters; writes send form-encoded fields.
 */
package store.dpos.com.v2.api

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import store.dpos.com.v2.api.response.AccessTokenResponse
import store.dpos.com.v2.api.response.AddressListResponse
import store.dpos.com.v2.api.response.CheckEmailResponse
import store.dpos.com.v2.api.response.OrderHistoryResponse
import store.dpos.com.v2.api.response.SaveCustomerResponse
import store.dpos.com.v2.model.loyalty.Loyalty

interface CustomerHttp {

    @GET("customer/addresses")
    fun getAddresses(@Query("access_token") accessToken: String, @Query("client_id") clientId: Int): Observable<AddressListResponse>

    @GET("customer/orders")
    fun getOrderHistory(@Query("access_token") accessToken: String, @Query("client_id") clientId: Int): Observable<OrderHistoryResponse>

    /**
     * Posts the current token; AccessTokenResponse holds the success flag and the token the server
     * returns.
     */
    @FormUrlEncoded
    @POST("customer/token")
    fun refreshAccessToken(@Field("access_token") accessToken: String): Observable<AccessTokenResponse>

    /**
     * Takes the account id, not a client id, and answers with a success flag that may be null.
     */
    @GET("customer/check_email")
    fun checkEmail(@Query("account_id") accountId: Int, @Query("email") email: String): Observable<CheckEmailResponse>

    @FormUrlEncoded
    @POST("customer/update")
    fun updateCustomer(@Field("access_token") accessToken: String, @Field("client_id") clientId: Int?, @Field("account_id") accountId: Int,
                       @Field("first_name") firstName: String?, @Field("last_name") lastName: String?, @Field("phone_number") phoneNumber: String?,
                       @Field("unit_number") unitNumber: String?, @Field("street_number") streetNumber: String?, @Field("street") street: String?,
                       @Field("suburb") suburb: String?, @Field("password") password: String?, @Field("lat") lat: String?,
                       @Field("lng") lng: String?, @Field("postcode") postcode: String?): Observable<SaveCustomerResponse>

    /**
     * Posts to the same endpoint as updateCustomer but never sends the address or coordinate
     * fields.
     */
    @FormUrlEncoded
    @POST("customer/update")
    fun updateCustomerWithoutAddress(@Field("access_token") accessToken: String, @Field("client_id") clientId: Int?, @Field("account_id") accountId: Int,
                                     @Field("first_name") firstName: String?, @Field("last_name") lastName: String?,
                                     @Field("phone_number") phoneNumber: String?, @Field("password") password: String?): Observable<SaveCustomerResponse>

    /**
     * Creates a customer without an access token; email is the only required text field.
     */
    @FormUrlEncoded
    @POST("customer/insert")
    fun insertCustomer(@Field("client_id") clientId: Int?, @Field("account_id") accountId: Int, @Field("email") email: String,
                       @Field("first_name") firstName: String?, @Field("last_name") lastName: String?, @Field("phone_number") phoneNumber: String?,
                       @Field("unit_number") unitNumber: String?, @Field("street_number") streetNumber: String?, @Field("street") street: String?,
                       @Field("suburb") suburb: String?, @Field("password") password: String?, @Field("lat") lat: String?,
                       @Field("lng") lng: String?, @Field("postcode") postcode: String?): Observable<SaveCustomerResponse>

    /**
     * Parsed straight into Loyalty, with no response wrapper.
     */
    @GET("customer/loyalty")
    fun getLoyalty(@Query("access_token") accessToken: String, @Query("client_id") clientId: Int): Observable<Loyalty>
}
