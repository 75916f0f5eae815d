/*
 * Declares the cart, order and menu endpoints. Carts travel as JSON text in the cart_array form
 * field rather than as a request body, and each call yields one parsed response through an
 * Observable.
 */
package store.dpos.com.v2.api

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import store.dpos.com.v2.api.response.CheckOrderResponse
import store.dpos.com.v2.api.response.ConfirmOrderResponse
import store.dpos.com.v2.api.response.HalfHalfResponse
import store.dpos.com.v2.api.response.ProcessOrderResponse
import store.dpos.com.v2.model.cart.Cart
import store.dpos.com.v2.model.cart.CartArray
import store.dpos.com.v2.model.loyalty.program.RedeemLoyalty
import store.dpos.com.v2.model.menu.OOMenu
import store.dpos.com.v2.model.menu.PromoCodeResponse
import store.dpos.com.v2.model.menu.deal.OODeal

interface MenuHttp {

    /**
     * The nullable future_date, nonce and address_id are dropped from the form when null; the
     * answer carries orderID as a string.
     */
    @FormUrlEncoded
    @POST("order/process")
    fun processOrder(@Field("access_token") accessToken: String, @Field("client_id") clientId: Int, @Field("order_time") orderTime: String,
                     @Field("future_date") futureDate: String?, @Field("ip") ip: String, @Field("payment_method") paymentMethod: String,
                     @Field("cart_array") cartArrayJson: String, @Field("order_notes") orderNotes: String, @Field("nonce") nonce: String?,
                     @Field("order_type") orderType: String, @Field("address_id") addressId: Int?,
                     @Field("client_code") clientCode: String): Observable<ProcessOrderResponse>

    /**
     * The order id is a String in the path here but a Long in confirmOrder and reorder. Retrofit
     * URL-encodes path values.
     */
    @GET("order/check/{orderId}")
    fun checkOrder(@Path("orderId") orderId: String): Observable<CheckOrderResponse>

    @FormUrlEncoded
    @POST("order/confirm")
    fun confirmOrder(@Field("access_token") accessToken: String, @Field("client_id") clientId: Int,
                     @Field("order_id") orderId: Long): Observable<ConfirmOrderResponse>

    /**
     * Only the cart, client code and order type are required; page, payment_type, customer and
     * action are omitted when null. The server's answer is parsed into a full Cart.
     */
    @FormUrlEncoded
    @POST("cart/validate")
    fun validateCart(@Field("cart_array") cartArrayJson: String, @Field("client_code") clientCode: String, @Field("order_type") orderType: String,
                     @Field("page") page: String?, @Field("payment_type") paymentType: String?, @Field("customer") customerJson: String?,
                     @Field("action") action: String?): Observable<Cart>

    /**
     * Sends the current cart with a past order id and gets back a CartArray.
     */
    @FormUrlEncoded
    @POST("order/reorder")
    fun reorder(@Field("access_token") accessToken: String, @Field("client_id") clientId: Int, @Field("cart_array") cartArrayJson: String,
                @Field("order_id") orderId: Long): Observable<CartArray>

    @FormUrlEncoded
    @POST("loyalty/redeem")
    fun redeemLoyalty(@Field("access_token") accessToken: String, @Field("client_id") clientId: Int, @Field("order_type") orderType: String,
                      @Field("tokens") tokens: String): Observable<RedeemLoyalty>

    /**
     * Needs the customer id as well as the client id, unlike the other cart calls.
     */
    @FormUrlEncoded
    @POST("cart/promocode")
    fun checkPromoCode(@Field("promocode") promocode: String, @Field("cart_array") cartArrayJson: String, @Field("client_id") clientId: Int,
                       @Field("order_type") orderType: String, @Field("customer_id") customerId: Int): Observable<PromoCodeResponse>

    /**
     * The menu arrives as a bare JSON array and is read as a list of OOMenu.
     */
    @GET("menu")
    fun getMenu(@Query("client_code") clientCode: String): Observable<List<OOMenu>>

    /**
     * The deal is addressed by its plu in the path, with the store's client code as a query
     * parameter.
     */
    @GET("deal/{plu}")
    fun getDeal(@Path("plu") plu: String, @Query("client_code") clientCode: String): Observable<OODeal>

    @GET("halfhalf")
    fun getHalfHalf(@Query("client_code") clientCode: String): Observable<HalfHalfResponse>
}
