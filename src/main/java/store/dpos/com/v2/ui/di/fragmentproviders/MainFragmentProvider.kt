/*
 * Has dagger.android generate one injector subcomponent for MenuListFragment and one for
 * StoreLocationSelectorFragment. Each is scoped to FragmentScope and given the module that binds
 * its MVP view and presenter, and applies when that fragment injects itself.
 */
package store.dpos.com.v2.ui.di.fragmentproviders

import dagger.Module
import dagger.android.ContributesAndroidInjector
import store.dpos.com.v2.ui.activity.FragmentScope
import store.dpos.com.v2.ui.di.module.MenuListModule
import store.dpos.com.v2.ui.di.module.StoreLocationSelectorModule
import store.dpos.com.v2.ui.fragment.MenuListFragment
import store.dpos.com.v2.ui.fragment.StoreLocationSelectorFragment

/** Its two generated modules (MainFragmentProvider_Provide*) are checked in. */
@Module
abstract class MainFragmentProvider {
    @FragmentScope
    @ContributesAndroidInjector(modules = [MenuListModule::class])
    abstract fun provideMenuListFragment(): MenuListFragment

    @Suppress("DEPRECATION")
    @FragmentScope
    @ContributesAndroidInjector(modules = [StoreLocationSelectorModule::class])
    abstract fun provideStoreLocationSelectorFragment(): StoreLocationSelectorFragment
}
