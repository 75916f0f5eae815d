// Stand-in for Braintree drop-in's com.braintreepayments.api.dropin.DropInActivity (billing): takes no payment
// and finishes at once with RESULT_CANCELED.
package com.braintreepayments.api.dropin

import android.app.Activity
import android.os.Bundle

class DropInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
