package store.dpos.com.v2.ui.di.module;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

import store.dpos.com.v2.ui.activity.FragmentScope;
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment;

/** MainActivity's fragments besides MainFragmentProvider's (whose generated modules are checked in). */
@Module
public abstract class MainFragmentBuilder {
    @FragmentScope
    @ContributesAndroidInjector(modules = PickupDeliveryModule.class)
    abstract PickupDeliveryFragment bindPickupDeliveryFragment();
}
