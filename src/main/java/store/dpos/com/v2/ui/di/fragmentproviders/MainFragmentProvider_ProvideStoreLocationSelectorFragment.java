/*
 * Tells Dagger how to inject a StoreLocationSelectorFragment. The @IntoMap binding stores the
 * subcomponent's Builder as the injector factory for that fragment class. The FragmentScope
 * subcomponent takes its bindings from StoreLocationSelectorModule.
 */
package store.dpos.com.v2.ui.di.fragmentproviders;

import android.support.v4.app.Fragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

import store.dpos.com.v2.ui.activity.FragmentScope;
import store.dpos.com.v2.ui.di.module.StoreLocationSelectorModule;
import store.dpos.com.v2.ui.fragment.StoreLocationSelectorFragment;

@dagger.Module(subcomponents = MainFragmentProvider_ProvideStoreLocationSelectorFragment.StoreLocationSelectorFragmentSubcomponent.class)
public abstract class MainFragmentProvider_ProvideStoreLocationSelectorFragment {
  private MainFragmentProvider_ProvideStoreLocationSelectorFragment() {}

  @Binds
  @IntoMap
  @FragmentKey(StoreLocationSelectorFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      StoreLocationSelectorFragmentSubcomponent.Builder builder);

  /**
   * A new subcomponent is built for each fragment that is injected. FragmentScope-bound objects
   * are shared only within that one subcomponent, not across fragments.
   */
  @Subcomponent(modules = StoreLocationSelectorModule.class)
  @FragmentScope
  public interface StoreLocationSelectorFragmentSubcomponent extends AndroidInjector<StoreLocationSelectorFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<StoreLocationSelectorFragment> {}
  }
}
