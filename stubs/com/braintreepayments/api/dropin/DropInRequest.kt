// Stand-in for Braintree drop-in's com.braintreepayments.api.dropin.DropInRequest (billing; its dependencies do
// not resolve here): builds the Intent that opens the DropInActivity stand-in, which answers unpaid.
package com.braintreepayments.api.dropin

import android.content.Context
import android.content.Intent

class DropInRequest {
    private var clientToken: String? = null

    fun clientToken(clientToken: String?): DropInRequest = apply { this.clientToken = clientToken }

    fun getIntent(context: Context): Intent =
        Intent(context, DropInActivity::class.java).putExtra("client_token", clientToken)
}
