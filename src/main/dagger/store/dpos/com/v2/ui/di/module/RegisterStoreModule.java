/*
 * Aliases RegisterStoreFragment's view and presenter interfaces inside the fragment's own
 * subcomponent, which RegisterModule declares.
 */
package store.dpos.com.v2.ui.di.module;

import dagger.Binds;
import dagger.Module;

import store.dpos.com.v2.ui.fragment.RegisterStoreFragment;
import store.dpos.com.v2.ui.mvp.contract.RegisterStoreContract;
import store.dpos.com.v2.ui.mvp.presenter.RegisterStorePresenter;

/** The store step of the registration. */
@Module
public abstract class RegisterStoreModule {
    @Binds
    abstract RegisterStoreContract.View bindView(RegisterStoreFragment fragment);

    @Binds
    abstract RegisterStoreContract.Presenter bindPresenter(RegisterStorePresenter presenter);
}
