/*
 * Lets the presenter give the view a list of OOMenu, and rebuild that list from stored data on
 * request.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.model.menu.OOMenu

interface MenuListContract {
    interface View : BaseContract.View {
        fun showMenu(menu: List<OOMenu>)
    }

    interface Presenter : BaseContract.Presenter {
        fun reloadMenuFromDisk()
    }
}
