// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not served here for the
// support libraries): writes each logged event and its parameters to android.util.Log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "$name ${params?.let { b -> b.keySet().joinToString { "$it=${b.get(it)}" } }.orEmpty()}")
    }

    object Event {
        const val ADD_TO_CART = "add_to_cart"
        const val ECOMMERCE_PURCHASE = "ecommerce_purchase"
        const val SIGN_UP = "sign_up"
    }

    object Param {
        const val ITEM_NAME = "item_name"
        const val VALUE = "value"
        const val CURRENCY = "currency"
        const val TRANSACTION_ID = "transaction_id"
        const val METHOD = "method"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
