// Stand-in for Braintree's com.braintreepayments.api.models.PaymentMethodNonce: the one-time token a paying
// customer's chosen method is sent to the server as. The billing stand-in never produces one.
package com.braintreepayments.api.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PaymentMethodNonce(val nonce: String) : Parcelable
