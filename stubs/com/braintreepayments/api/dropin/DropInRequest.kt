// Stand-in for Braintree drop-in's com.braintreepayments.api.dropin.DropInRequest (billing; its dependencies do
// not resolve here): builds the Intent that opens the DropInActivity stand-in, which answers unpaid.
package com.braintreepayments.api.dropin

import android.content.Context
import android.content.Intent

class DropInRequest {
    /** The stand-in takes no payment, so the token is not needed. */
    fun clientToken(clientToken: String?): DropInRequest = this

    fun getIntent(context: Context): Intent = Intent(context, DropInActivity::class.java)
}
