/*
 * Builds NewCheckoutPresenter by hand from the checkout view and five HTTP clients. It pulls in
 * NewCheckoutViewModule, which binds NewCheckoutActivity as that view, so the presenter talks back
 * to the activity.
 */
package store.dpos.com.v2.ui.di.module

import dagger.Binds
import dagger.Module
import dagger.Provides
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.GoogleHttp
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.api.PaymentMethodHttp
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.ui.activity.NewCheckoutActivity
import store.dpos.com.v2.ui.mvp.contract.NewCheckoutContract
import store.dpos.com.v2.ui.mvp.presenter.NewCheckoutPresenter

/** Its factory is checked in (NewCheckoutModule_ProvidesPresenterFactory), which fixes the parameter order. */
@Module(includes = [NewCheckoutViewModule::class])
class NewCheckoutModule {
    /**
     * storeLocationHttp and googleHttp reach the constructor in the reverse of this method's
     * order; their types differ, so a swap there would fail to compile rather than mix them up.
     */
    @Provides
    fun providesPresenter(view: NewCheckoutContract.View, customerHttp: CustomerHttp, paymentMethodHttp: PaymentMethodHttp,
                          googleHttp: GoogleHttp, storeLocationHttp: StoreLocationHttp, menuHttp: MenuHttp): NewCheckoutContract.Presenter =
            NewCheckoutPresenter(view, customerHttp, paymentMethodHttp, storeLocationHttp, googleHttp, menuHttp)
}

@Module
abstract class NewCheckoutViewModule {
    @Binds
    abstract fun bindView(activity: NewCheckoutActivity): NewCheckoutContract.View
}
