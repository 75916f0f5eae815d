/*
 * Fills the three injectable fields of a MainActivity: the fragment dispatching injector, the
 * SharedPreferences and the MainContract presenter. The providers are stored once, through the
 * constructor or the static create method. Each injectMembers call then asks every provider for a
 * value and passes it to the matching static setter. The setters write the activity's field
 * directly, so one can be called alone to set a single field without touching the others.
 */
package store.dpos.com.v2.ui.activity;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

import store.dpos.com.v2.ui.mvp.contract.MainContract;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * get() on this provider is called afresh on every injectMembers call, so whether activities
   * share one injector depends on how the provider is bound.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<MainContract.Presenter> presenterProvider;

  public MainActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>>
              fragmentDispatchingAndroidInjectorProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<MainContract.Presenter> presenterProvider) {
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.preferencesProvider = preferencesProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>>
          fragmentDispatchingAndroidInjectorProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<MainContract.Presenter> presenterProvider) {
    return new MainActivity_MembersInjector(
        fragmentDispatchingAndroidInjectorProvider, preferencesProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are filled in a fixed order (fragment injector, preferences, presenter), so if a
    // provider throws, the fields after it stay unset.
    injectFragmentDispatchingAndroidInjector(
        instance, fragmentDispatchingAndroidInjectorProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectFragmentDispatchingAndroidInjector(
      MainActivity instance,
      DispatchingAndroidInjector<Fragment>
          fragmentDispatchingAndroidInjector) {
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjector;
  }

  public static void injectPreferences(
      MainActivity instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectPresenter(MainActivity instance, MainContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
