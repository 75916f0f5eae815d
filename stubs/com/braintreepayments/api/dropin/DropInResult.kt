// Stand-in for Braintree drop-in's com.braintreepayments.api.dropin.DropInResult (billing): the outcome of the
// drop-in. fetchDropInResult always reports that no payment method is stored (unpaid).
package com.braintreepayments.api.dropin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.braintreepayments.api.models.PaymentMethodNonce
import kotlinx.android.parcel.Parcelize

@Parcelize
class DropInResult(val paymentMethodNonce: PaymentMethodNonce? = null) : Parcelable {

    interface DropInResultListener {
        fun onError(exception: Exception)
        fun onResult(result: DropInResult)
    }

    companion object {
        const val EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT"

        /** Answers on the main thread with a result holding no stored payment method. */
        @JvmStatic
        fun fetchDropInResult(activity: Activity, clientToken: String, listener: DropInResultListener) {
            Handler(Looper.getMainLooper()).post { listener.onResult(DropInResult()) }
        }
    }
}
