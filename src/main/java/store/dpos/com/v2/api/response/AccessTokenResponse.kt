/*
 * The result of a token refresh: a success flag and a token that may be null.
 */
package store.dpos.com.v2.api.response

class AccessTokenResponse(private val success: Boolean, val access_token: String?) {
    fun isSuccess(): Boolean = success
}
