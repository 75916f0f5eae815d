/*
 * The result of an email check; success may be null, which is distinct from false.
 */
package store.dpos.com.v2.api.response

import com.google.gson.annotations.SerializedName

class CheckEmailResponse(@SerializedName("success") val isSuccess: Boolean?, val message: String?)
