/*
 * Tells Dagger how to inject a MenuListFragment. bindAndroidInjectorFactory puts the
 * subcomponent's Builder into the map of fragment injector factories under the MenuListFragment
 * key. The subcomponent takes its bindings from MenuListModule and carries FragmentScope.
 */
package store.dpos.com.v2.ui.di.fragmentproviders;

import android.support.v4.app.Fragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

import store.dpos.com.v2.ui.activity.FragmentScope;
import store.dpos.com.v2.ui.di.module.MenuListModule;
import store.dpos.com.v2.ui.fragment.MenuListFragment;

@dagger.Module(subcomponents = MainFragmentProvider_ProvideMenuListFragment.MenuListFragmentSubcomponent.class)
public abstract class MainFragmentProvider_ProvideMenuListFragment {
  /**
   * The private constructor keeps this abstract module from being created; Dagger only reads its
   * binding declarations.
   */
  private MainFragmentProvider_ProvideMenuListFragment() {}

  @Binds
  @IntoMap
  @FragmentKey(MenuListFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      MenuListFragmentSubcomponent.Builder builder);

  @Subcomponent(modules = MenuListModule.class)
  @FragmentScope
  public interface MenuListFragmentSubcomponent extends AndroidInjector<MenuListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MenuListFragment> {}
  }
}
