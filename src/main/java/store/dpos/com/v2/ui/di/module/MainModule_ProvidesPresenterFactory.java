/*
 * Builds the MainContract presenter by calling MainModule.providesPresenter with six dependencies.
 * get() forwards the stored module and providers to provideInstance. provideInstance resolves each
 * provider and passes the values to proxyProvidesPresenter, which calls the module and rejects a
 * null result. Nothing is cached, so every get() asks each provider again and makes a fresh module
 * call.
 */
package store.dpos.com.v2.ui.di.module;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.dpos.com.v2.api.CustomerHttp;
import store.dpos.com.v2.api.NotificationHttp;
import store.dpos.com.v2.ui.activity.MainActivity;
import store.dpos.com.v2.ui.mvp.contract.MainContract;

public final class MainModule_ProvidesPresenterFactory
    implements Factory<MainContract.Presenter> {
  /**
   * The module is held by reference, so any state it keeps is shared by every presenter this
   * factory builds.
   */
  private final MainModule module;

  private final Provider<MainContract.View> viewProvider;

  private final Provider<MainActivity> mainActivityProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<CustomerHttp> customerHttpProvider;

  private final Provider<NotificationHttp> notificationHttpProvider;

  private final Provider<GoogleApiClient> googleApiClientProvider;

  public MainModule_ProvidesPresenterFactory(
      MainModule module,
      Provider<MainContract.View> viewProvider,
      Provider<MainActivity> mainActivityProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<NotificationHttp> notificationHttpProvider,
      Provider<GoogleApiClient> googleApiClientProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.mainActivityProvider = mainActivityProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.customerHttpProvider = customerHttpProvider;
    this.notificationHttpProvider = notificationHttpProvider;
    this.googleApiClientProvider = googleApiClientProvider;
  }

  @Override
  public MainContract.Presenter get() {
    // get() only forwards its fields. The static path below lets a caller build a presenter from a
    // module and providers without holding a factory instance.
    return provideInstance(
        module,
        viewProvider,
        mainActivityProvider,
        sharedPreferencesProvider,
        customerHttpProvider,
        notificationHttpProvider,
        googleApiClientProvider);
  }

  public static MainContract.Presenter provideInstance(
      MainModule module,
      Provider<MainContract.View> viewProvider,
      Provider<MainActivity> mainActivityProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<NotificationHttp> notificationHttpProvider,
      Provider<GoogleApiClient> googleApiClientProvider) {
    // Arguments are evaluated left to right (view, activity, preferences, CustomerHttp,
    // NotificationHttp, GoogleApiClient), so if one provider throws, the ones after it are never
    // asked.
    return proxyProvidesPresenter(
        module,
        viewProvider.get(),
        mainActivityProvider.get(),
        sharedPreferencesProvider.get(),
        customerHttpProvider.get(),
        notificationHttpProvider.get(),
        googleApiClientProvider.get());
  }

  public static MainModule_ProvidesPresenterFactory create(
      MainModule module,
      Provider<MainContract.View> viewProvider,
      Provider<MainActivity> mainActivityProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<NotificationHttp> notificationHttpProvider,
      Provider<GoogleApiClient> googleApiClientProvider) {
    return new MainModule_ProvidesPresenterFactory(
        module,
        viewProvider,
        mainActivityProvider,
        sharedPreferencesProvider,
        customerHttpProvider,
        notificationHttpProvider,
        googleApiClientProvider);
  }

  public static MainContract.Presenter proxyProvidesPresenter(
      MainModule instance,
      MainContract.View view,
      MainActivity activity,
      SharedPreferences sharedPreferences,
      CustomerHttp customerHttp,
      NotificationHttp notificationHttp,
      GoogleApiClient googleApiClient) {
    // If the module returns null, checkNotNull throws a NullPointerException carrying this
    // message, so a null presenter never reaches an injected field.
    return Preconditions.checkNotNull(
        instance.providesPresenter(
            view,
            activity,
            sharedPreferences,
            customerHttp,
            notificationHttp,
            googleApiClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
