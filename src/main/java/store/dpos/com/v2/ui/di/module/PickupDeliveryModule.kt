/*
 * Binds PickupDeliveryFragment as the PickupDeliveryContract view and PickupDeliveryPresenter as
 * its presenter, so asking for the contract types yields these classes.
 */
package store.dpos.com.v2.ui.di.module

import dagger.Binds
import dagger.Module
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.mvp.contract.PickupDeliveryContract
import store.dpos.com.v2.ui.mvp.presenter.PickupDeliveryPresenter

@Module
abstract class PickupDeliveryModule {
    @Binds
    abstract fun bindView(fragment: PickupDeliveryFragment): PickupDeliveryContract.View

    @Binds
    abstract fun bindPresenter(presenter: PickupDeliveryPresenter): PickupDeliveryContract.Presenter
}
