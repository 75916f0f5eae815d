/*
 * Lists the activities that Dagger can inject. For each abstract method, Dagger generates a
 * subcomponent of AppComponent, which installs this module. The modules named in an annotation
 * live only inside that activity's subcomponent, while every activity here can still reach the
 * app-wide bindings of AppModule and NetworkModule.
 */
package store.dpos.com.v2.ui.di;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

import store.dpos.com.v2.ui.activity.DealsPageActivity;
import store.dpos.com.v2.ui.activity.ExpandedMapActivity;
import store.dpos.com.v2.ui.activity.HalfHalfActivity;
import store.dpos.com.v2.ui.activity.LoginActivity;
import store.dpos.com.v2.ui.activity.MainActivity;
import store.dpos.com.v2.ui.activity.NewCheckoutActivity;
import store.dpos.com.v2.ui.activity.OrderStatusActivity;
import store.dpos.com.v2.ui.activity.RegisterActivity;
import store.dpos.com.v2.ui.di.fragmentproviders.MainFragmentProvider;
import store.dpos.com.v2.ui.di.module.DealsPageModule;
import store.dpos.com.v2.ui.di.module.HalfHalfModule;
import store.dpos.com.v2.ui.di.module.MainFragmentBuilder;
import store.dpos.com.v2.ui.di.module.MainModule;
import store.dpos.com.v2.ui.di.module.NewCheckoutModule;
import store.dpos.com.v2.ui.di.module.OrderStatusModule;
import store.dpos.com.v2.ui.di.module.RegisterModule;

/** One injector per activity that calls AndroidInjection.inject. */
@Module
public abstract class ActivityBuilder {
    /**
     * MainActivity's subcomponent also holds the fragment injectors of MainFragmentProvider and
     * MainFragmentBuilder, so those fragments get child subcomponents that can use MainModule's
     * bindings.
     */
    @ContributesAndroidInjector(modules = {MainModule.class, MainFragmentProvider.class, MainFragmentBuilder.class})
    abstract MainActivity bindMainActivity();

    /**
     * With no modules, LoginActivity is filled only from the app-wide bindings.
     */
    @ContributesAndroidInjector
    abstract LoginActivity bindLoginActivity();

    @ContributesAndroidInjector(modules = DealsPageModule.class)
    abstract DealsPageActivity bindDealsPageActivity();

    @ContributesAndroidInjector(modules = HalfHalfModule.class)
    abstract HalfHalfActivity bindHalfHalfActivity();

    @ContributesAndroidInjector(modules = NewCheckoutModule.class)
    abstract NewCheckoutActivity bindNewCheckoutActivity();

    @ContributesAndroidInjector(modules = OrderStatusModule.class)
    abstract OrderStatusActivity bindOrderStatusActivity();

    @ContributesAndroidInjector
    abstract ExpandedMapActivity bindExpandedMapActivity();

    /**
     * RegisterModule also declares the fragment injectors of the registration steps, so they nest
     * under this activity's subcomponent.
     */
    @ContributesAndroidInjector(modules = RegisterModule.class)
    abstract RegisterActivity bindRegisterActivity();
}
