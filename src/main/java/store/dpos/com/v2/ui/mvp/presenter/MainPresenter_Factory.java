/*
 * Builds MainPresenter instances for Dagger by holding one Provider per constructor argument and
 * resolving them only when an instance is asked for. The constructor or create stores the six
 * providers, get hands them to the static provideInstance, and that method calls each provider's
 * get and passes the results straight to the MainPresenter constructor. Nothing is cached here, so
 * every get call constructs a new presenter. newMainPresenter builds a presenter from values the
 * caller already holds.
 */
package store.dpos.com.v2.ui.mvp.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.dpos.com.v2.api.CustomerHttp;
import store.dpos.com.v2.api.NotificationHttp;
import store.dpos.com.v2.ui.mvp.contract.MainContract;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  /**
   * Providers are kept instead of resolved values so each dependency is looked up again on every
   * get call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MainContract.View> viewProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<CustomerHttp> customerHttpProvider;

  private final Provider<NotificationHttp> notificationHttpProvider;

  private final Provider<GoogleApiClient> googleApiClientProvider;

  public MainPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<MainContract.View> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<NotificationHttp> notificationHttpProvider,
      Provider<GoogleApiClient> googleApiClientProvider) {
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
    this.preferencesProvider = preferencesProvider;
    this.customerHttpProvider = customerHttpProvider;
    this.notificationHttpProvider = notificationHttpProvider;
    this.googleApiClientProvider = googleApiClientProvider;
  }

  @Override
  public MainPresenter get() {
    // Whether the context, preferences or clients are shared between presenters depends on how
    // each provider is scoped, not on this factory.
    return provideInstance(contextProvider, viewProvider, preferencesProvider, customerHttpProvider, notificationHttpProvider,
        googleApiClientProvider);
  }

  public static MainPresenter provideInstance(
      Provider<Context> contextProvider,
      Provider<MainContract.View> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<NotificationHttp> notificationHttpProvider,
      Provider<GoogleApiClient> googleApiClientProvider) {
    // Providers are read left to right in constructor order; if any of them throws, the exception
    // propagates and no presenter is created.
    return new MainPresenter(contextProvider.get(), viewProvider.get(),
        preferencesProvider.get(), customerHttpProvider.get(), notificationHttpProvider.get(),
        googleApiClientProvider.get());
  }

  /**
   * Static equivalent of the constructor, returning a factory that holds the same six providers.
   */
  public static MainPresenter_Factory create(
      Provider<Context> contextProvider,
      Provider<MainContract.View> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<NotificationHttp> notificationHttpProvider,
      Provider<GoogleApiClient> googleApiClientProvider) {
    return new MainPresenter_Factory(contextProvider, viewProvider, preferencesProvider,
        customerHttpProvider, notificationHttpProvider, googleApiClientProvider);
  }

  /**
   * Skips providers entirely and passes the given values through unchanged.
   */
  public static MainPresenter newMainPresenter(Context context,
      MainContract.View view,
      SharedPreferences preferences,
      CustomerHttp customerHttp,
      NotificationHttp notificationHttp,
      GoogleApiClient googleApiClient) {
    return new MainPresenter(context, view, preferences, customerHttp, notificationHttp,
        googleApiClient);
  }
}
