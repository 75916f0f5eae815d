/*
 * Binds HalfHalfActivity as the HalfHalfContract view and HalfHalfPresenter as its presenter, so
 * asking for the contract types yields these classes.
 */
package store.dpos.com.v2.ui.di.module

import dagger.Binds
import dagger.Module
import store.dpos.com.v2.ui.activity.HalfHalfActivity
import store.dpos.com.v2.ui.mvp.contract.HalfHalfContract
import store.dpos.com.v2.ui.mvp.presenter.HalfHalfPresenter

@Module
abstract class HalfHalfModule {
    @Binds
    abstract fun bindView(activity: HalfHalfActivity): HalfHalfContract.View

    @Binds
    abstract fun bindPresenter(presenter: HalfHalfPresenter): HalfHalfContract.Presenter
}
