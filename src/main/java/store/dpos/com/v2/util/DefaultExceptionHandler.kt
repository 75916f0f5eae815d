/*
 * Handles uncaught exceptions by logging the throwable, opening LoginActivity flagged as crashed,
 * then passing the same thread and throwable to the previously installed handler, if one was
 * given.
 */
package store.dpos.com.v2.util

import android.content.Context
import android.content.Intent
import android.util.Log

import store.dpos.com.v2.ui.activity.LoginActivity

class DefaultExceptionHandler internal constructor(var context: Context, private var defaultExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    val TAG = "ExceptionHandlerTAG"

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        if(e != null) {
            Log.e(TAG, "" + e.message)
            e.printStackTrace()
        }

        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra(LoginActivity.BDL_IS_CRASHED, true)
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)

        defaultExceptionHandler?.uncaughtException(t, e)
    }
}
