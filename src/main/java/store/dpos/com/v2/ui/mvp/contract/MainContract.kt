/*
 * Declares a view and presenter pair that add nothing beyond BaseContract.
 */
package store.dpos.com.v2.ui.mvp.contract

interface MainContract {
    interface View : BaseContract.View

    interface Presenter : BaseContract.Presenter
}
