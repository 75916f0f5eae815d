/*
 * Sets the fragment dispatching injector, a Context and the RegisterContract presenter on a
 * RegisterActivity. It works the same way as the other activity injectors: create or the
 * constructor keeps three providers, and injectMembers asks each one for a value in turn and hands
 * that value to a static setter. The setter assigns the activity's field, so the setters can also
 * be called on their own. No value is cached here, so a second injectMembers call asks every
 * provider again.
 */
package store.dpos.com.v2.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

import store.dpos.com.v2.ui.mvp.contract.RegisterContract;

public final class RegisterActivity_MembersInjector implements MembersInjector<RegisterActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  /**
   * The Context written into the activity is whatever this provider returns; this class does not
   * tie it to the activity instance itself.
   */
  private final Provider<Context> contextProvider;

  private final Provider<RegisterContract.Presenter> presenterProvider;

  public RegisterActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>>
              fragmentDispatchingAndroidInjectorProvider,
      Provider<Context> contextProvider,
      Provider<RegisterContract.Presenter> presenterProvider) {
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.contextProvider = contextProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RegisterActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>>
          fragmentDispatchingAndroidInjectorProvider,
      Provider<Context> contextProvider,
      Provider<RegisterContract.Presenter> presenterProvider) {
    return new RegisterActivity_MembersInjector(
        fragmentDispatchingAndroidInjectorProvider, contextProvider, presenterProvider);
  }

  @Override
  public void injectMembers(RegisterActivity instance) {
    // The order is fixed: fragment injector, then context, then presenter, so a provider that
    // throws leaves the later fields unset.
    injectFragmentDispatchingAndroidInjector(
        instance, fragmentDispatchingAndroidInjectorProvider.get());
    injectContext(instance, contextProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectFragmentDispatchingAndroidInjector(
      RegisterActivity instance,
      DispatchingAndroidInjector<Fragment>
          fragmentDispatchingAndroidInjector) {
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjector;
  }

  public static void injectContext(RegisterActivity instance, Context context) {
    instance.context = context;
  }

  public static void injectPresenter(RegisterActivity instance, RegisterContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
