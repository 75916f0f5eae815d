/*
 * Binds MenuListFragment as the MenuListContract view and MenuListPresenter as its presenter, so
 * asking for the contract types yields these classes.
 */
package store.dpos.com.v2.ui.di.module

import dagger.Binds
import dagger.Module
import store.dpos.com.v2.ui.fragment.MenuListFragment
import store.dpos.com.v2.ui.mvp.contract.MenuListContract
import store.dpos.com.v2.ui.mvp.presenter.MenuListPresenter

@Module
abstract class MenuListModule {
    @Binds
    abstract fun bindView(fragment: MenuListFragment): MenuListContract.View

    @Binds
    abstract fun bindPresenter(presenter: MenuListPresenter): MenuListContract.Presenter
}
