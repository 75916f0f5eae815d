/*
 * Binds RegisterActivity's view and presenter interfaces to concrete types, and adds fragment
 * injectors as children of the activity's subcomponent.
 */
package store.dpos.com.v2.ui.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.android.ContributesAndroidInjector;

import store.dpos.com.v2.ui.activity.FragmentScope;
import store.dpos.com.v2.ui.activity.RegisterActivity;
import store.dpos.com.v2.ui.fragment.RegisterAddressFragment;
import store.dpos.com.v2.ui.fragment.RegisterStoreFragment;
import store.dpos.com.v2.ui.mvp.contract.RegisterContract;
import store.dpos.com.v2.ui.mvp.presenter.RegisterPresenter;

/** RegisterActivity's view and presenter (Context comes app-wide from AppModule), and its injected steps. */
@Module
public abstract class RegisterModule {
    @Binds
    abstract RegisterContract.View bindView(RegisterActivity activity);

    @Binds
    abstract RegisterContract.Presenter bindPresenter(RegisterPresenter presenter);

    /**
     * Nested under the activity's subcomponent, so this fragment can be given the RegisterContract
     * bindings above.
     */
    @FragmentScope
    @ContributesAndroidInjector
    abstract RegisterAddressFragment bindRegisterAddressFragment();

    @FragmentScope
    @ContributesAndroidInjector(modules = RegisterStoreModule.class)
    abstract RegisterStoreFragment bindRegisterStoreFragment();
}
