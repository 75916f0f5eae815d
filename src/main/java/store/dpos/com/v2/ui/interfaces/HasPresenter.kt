/*
 * Marks a class that hands out its BaseContract presenter.
 */
package store.dpos.com.v2.ui.interfaces

import store.dpos.com.v2.ui.mvp.contract.BaseContract

interface HasPresenter {
    fun getPresenter(): BaseContract.Presenter
}
