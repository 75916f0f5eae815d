/*
 * Makes the NewCheckoutContract presenter by handing a view and five HTTP clients to
 * NewCheckoutModule.providesPresenter. The calls run in a chain: get() passes its fields to
 * provideInstance, provideInstance turns each provider into a value, and proxyProvidesPresenter
 * invokes the module and refuses a null result. The factory keeps no result, so each get()
 * resolves all six providers again.
 */
package store.dpos.com.v2.ui.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.dpos.com.v2.api.CustomerHttp;
import store.dpos.com.v2.api.GoogleHttp;
import store.dpos.com.v2.api.MenuHttp;
import store.dpos.com.v2.api.PaymentMethodHttp;
import store.dpos.com.v2.api.StoreLocationHttp;
import store.dpos.com.v2.ui.mvp.contract.NewCheckoutContract;

public final class NewCheckoutModule_ProvidesPresenterFactory
    implements Factory<NewCheckoutContract.Presenter> {
  /**
   * Every presenter built by this factory comes from this same module object, so state held in the
   * module is shared between them.
   */
  private final NewCheckoutModule module;

  private final Provider<NewCheckoutContract.View> viewProvider;

  private final Provider<CustomerHttp> customerHttpProvider;

  private final Provider<PaymentMethodHttp> paymentMethodHttpProvider;

  private final Provider<GoogleHttp> googleHttpProvider;

  private final Provider<StoreLocationHttp> storeLocationHttpProvider;

  private final Provider<MenuHttp> menuHttpProvider;

  public NewCheckoutModule_ProvidesPresenterFactory(
      NewCheckoutModule module,
      Provider<NewCheckoutContract.View> viewProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<PaymentMethodHttp> paymentMethodHttpProvider,
      Provider<GoogleHttp> googleHttpProvider,
      Provider<StoreLocationHttp> storeLocationHttpProvider,
      Provider<MenuHttp> menuHttpProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.customerHttpProvider = customerHttpProvider;
    this.paymentMethodHttpProvider = paymentMethodHttpProvider;
    this.googleHttpProvider = googleHttpProvider;
    this.storeLocationHttpProvider = storeLocationHttpProvider;
    this.menuHttpProvider = menuHttpProvider;
  }

  @Override
  public NewCheckoutContract.Presenter get() {
    // get() adds no logic of its own. The static provideInstance exists so the same build can run
    // from stored providers without a factory object.
    return provideInstance(
        module,
        viewProvider,
        customerHttpProvider,
        paymentMethodHttpProvider,
        googleHttpProvider,
        storeLocationHttpProvider,
        menuHttpProvider);
  }

  public static NewCheckoutContract.Presenter provideInstance(
      NewCheckoutModule module,
      Provider<NewCheckoutContract.View> viewProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<PaymentMethodHttp> paymentMethodHttpProvider,
      Provider<GoogleHttp> googleHttpProvider,
      Provider<StoreLocationHttp> storeLocationHttpProvider,
      Provider<MenuHttp> menuHttpProvider) {
    // Providers are resolved in argument order (view, CustomerHttp, PaymentMethodHttp, GoogleHttp,
    // StoreLocationHttp, MenuHttp). An exception from one stops the call before the remaining
    // providers are touched.
    return proxyProvidesPresenter(
        module,
        viewProvider.get(),
        customerHttpProvider.get(),
        paymentMethodHttpProvider.get(),
        googleHttpProvider.get(),
        storeLocationHttpProvider.get(),
        menuHttpProvider.get());
  }

  /**
   * Equivalent to the constructor and in the same order. It does not call any provider, so
   * creating the factory is cheap and resolution waits until a presenter is requested.
   */
  public static NewCheckoutModule_ProvidesPresenterFactory create(
      NewCheckoutModule module,
      Provider<NewCheckoutContract.View> viewProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<PaymentMethodHttp> paymentMethodHttpProvider,
      Provider<GoogleHttp> googleHttpProvider,
      Provider<StoreLocationHttp> storeLocationHttpProvider,
      Provider<MenuHttp> menuHttpProvider) {
    return new NewCheckoutModule_ProvidesPresenterFactory(
        module,
        viewProvider,
        customerHttpProvider,
        paymentMethodHttpProvider,
        googleHttpProvider,
        storeLocationHttpProvider,
        menuHttpProvider);
  }

  public static NewCheckoutContract.Presenter proxyProvidesPresenter(
      NewCheckoutModule instance,
      NewCheckoutContract.View view,
      CustomerHttp customerHttp,
      PaymentMethodHttp paymentMethodHttp,
      GoogleHttp googleHttp,
      StoreLocationHttp storeLocationHttp,
      MenuHttp menuHttp) {
    // A null from the module's providesPresenter makes checkNotNull throw a NullPointerException
    // with this message instead of returning null.
    return Preconditions.checkNotNull(
        instance.providesPresenter(
            view,
            customerHttp,
            paymentMethodHttp,
            googleHttp,
            storeLocationHttp,
            menuHttp),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
