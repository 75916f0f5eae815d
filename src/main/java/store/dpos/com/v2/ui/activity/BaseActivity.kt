/*
 * Base screen for the MVP views: one reusable progress dialog is the loader and toasts are the
 * messages, and on destroy the dialog is dismissed and the presenter of a screen implementing
 * HasPresenter is detached.
 */
package store.dpos.com.v2.ui.activity

import android.app.ProgressDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import store.dpos.com.R
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract

/** Common screen behaviour: a progress dialog as the loader, toasts as messages, presenter detached on destroy. */
abstract class BaseActivity : AppCompatActivity(), BaseContract.View {
    private var progressDialog: ProgressDialog? = null

    abstract fun init()

    override fun showLoadingIndicator() = showLoadingIndicator(R.string.please_wait)

    override fun showLoadingIndicator(resId: Int) {
        // No dialog is shown on an activity that is already finishing.
        if (isFinishing) return
        val dialog = progressDialog ?: ProgressDialog(this).also {
            it.setCancelable(false)
            progressDialog = it
        }
        dialog.setMessage(getString(resId))
        dialog.show()
    }

    override fun hideLoadingIndicator() {
        progressDialog?.dismiss()
        // Cleared so the next loader call creates a new dialog.
        progressDialog = null
    }

    override fun showMessage(message: String?) {
        // A null message shows an empty toast.
        Toast.makeText(this, message ?: "", Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        hideLoadingIndicator()
        (this as? HasPresenter)?.getPresenter()?.detachView()
        super.onDestroy()
    }
}
