/*
 * Gives fragments the BaseContract.View methods by forwarding them to the host activity when it is
 * a BaseActivity. They are silently dropped otherwise, or once the fragment is detached.
 * onViewCreated runs updateTheme and then init, so both can use views. onDestroy detaches whatever
 * presenter a subclass returns from getPresenter.
 */
package store.dpos.com.v2.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import store.dpos.com.v2.ui.activity.BaseActivity
import store.dpos.com.v2.ui.activity.MainActivity
import store.dpos.com.v2.ui.mvp.contract.BaseContract

/** Themes and initialises its view once created; loader and messages go through the host BaseActivity. */
abstract class BaseFragment : Fragment(), BaseContract.View {

    abstract fun init()

    open fun getPresenter(): BaseContract.Presenter? = null

    fun getMainActivity(): MainActivity? = activity as? MainActivity

    private val baseActivity get() = activity as? BaseActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateTheme()
        init()
    }

    override fun onDestroy() {
        // Runs before super so the presenter stops reaching this view; the default null presenter
        // skips this step.
        getPresenter()?.detachView()
        super.onDestroy()
    }

    override fun showMessage(message: String?) {
        baseActivity?.showMessage(message)
    }

    override fun showMessage(resId: Int) {
        baseActivity?.showMessage(resId)
    }

    override fun showLoadingIndicator() {
        baseActivity?.showLoadingIndicator()
    }

    override fun showLoadingIndicator(resId: Int) {
        baseActivity?.showLoadingIndicator(resId)
    }

    override fun hideLoadingIndicator() {
        baseActivity?.hideLoadingIndicator()
    }
}
