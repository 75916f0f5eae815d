// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served here): writes each message to
// android.util.Log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    @JvmStatic
    fun log(message: String) {
        Log.i("Crashlytics", message)
    }
}
