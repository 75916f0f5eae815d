/*
 * Binds StoreLocationSelectorFragment as the StoreLocationSelectorContract view and
 * StoreLocationSelectorPresenter as its presenter, so asking for the contract types yields these
 * classes.
 */
package store.dpos.com.v2.ui.di.module

import dagger.Binds
import dagger.Module
import store.dpos.com.v2.ui.fragment.StoreLocationSelectorFragment
import store.dpos.com.v2.ui.mvp.contract.StoreLocationSelectorContract
import store.dpos.com.v2.ui.mvp.presenter.StoreLocationSelectorPresenter

@Module
abstract class StoreLocationSelectorModule {
    @Binds
    abstract fun bindView(fragment: StoreLocationSelectorFragment): StoreLocationSelectorContract.View

    @Binds
    abstract fun bindPresenter(presenter: StoreLocationSelectorPresenter): StoreLocationSelectorContract.Presenter
}
