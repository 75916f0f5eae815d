/*
 * Defines what every MVP view offers (messages, loader, theme) and what every presenter offers
 * (attach, detach and a shared subscription container).
 */
package store.dpos.com.v2.ui.mvp.contract

import android.support.annotation.StringRes
import android.util.Log
import store.dpos.com.v2.ui.interfaces.HasDisposable

interface BaseContract {
    interface View {
        fun showMessage(message: String?)
        fun showMessage(@StringRes resId: Int)
        fun showLoadingIndicator()
        fun showLoadingIndicator(@StringRes resId: Int)
        fun hideLoadingIndicator()
        fun updateTheme()
    }

    interface Presenter : HasDisposable {
        fun attachView()
        fun detachView()

        fun handleError(throwable: Throwable, view: View?) {
            // Prefixing "" turns a null message into the text "null" for the log.
            Log.e(javaClass.simpleName, "" + throwable.message, throwable)
            view?.showMessage(throwable.message)
        }
    }
}
