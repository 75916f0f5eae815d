/*
 * Binds DealsPageActivity as the DealsPageContract view and DealsPagePresenter as its presenter,
 * so asking for the contract types yields these classes.
 */
package store.dpos.com.v2.ui.di.module

import dagger.Binds
import dagger.Module
import store.dpos.com.v2.ui.activity.DealsPageActivity
import store.dpos.com.v2.ui.mvp.contract.DealsPageContract
import store.dpos.com.v2.ui.mvp.presenter.DealsPagePresenter

@Module
abstract class DealsPageModule {
    @Binds
    abstract fun bindView(activity: DealsPageActivity): DealsPageContract.View

    @Binds
    abstract fun bindPresenter(presenter: DealsPagePresenter): DealsPageContract.Presenter
}
