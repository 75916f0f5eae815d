/*
 * Supplies NewCheckoutPresenter instances to Dagger from six providers: the checkout view plus
 * customer, payment method, store location, Google and menu HTTP clients. The constructor and
 * create only store the providers; get forwards them to the static provideInstance, which resolves
 * each one and calls the NewCheckoutPresenter constructor. Because no result is stored, each get
 * call yields a new presenter built from whatever the providers return at that moment.
 * newNewCheckoutPresenter is the provider-free path for callers that already have all six
 * dependencies.
 */
package store.dpos.com.v2.ui.mvp.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.dpos.com.v2.api.CustomerHttp;
import store.dpos.com.v2.api.GoogleHttp;
import store.dpos.com.v2.api.MenuHttp;
import store.dpos.com.v2.api.PaymentMethodHttp;
import store.dpos.com.v2.api.StoreLocationHttp;
import store.dpos.com.v2.ui.mvp.contract.NewCheckoutContract;

public final class NewCheckoutPresenter_Factory implements Factory<NewCheckoutPresenter> {
  /**
   * Held as a Provider so the view is only resolved when a presenter is actually requested.
   */
  private final Provider<NewCheckoutContract.View> viewProvider;

  private final Provider<CustomerHttp> customerHttpProvider;

  private final Provider<PaymentMethodHttp> paymentMethodHttpProvider;

  private final Provider<StoreLocationHttp> storeLocationHttpProvider;

  private final Provider<GoogleHttp> googleHttpProvider;

  /**
   * All six fields are final and set once in the constructor, so a factory always resolves from
   * the same providers.
   */
  private final Provider<MenuHttp> menuHttpProvider;

  public NewCheckoutPresenter_Factory(
      Provider<NewCheckoutContract.View> viewProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<PaymentMethodHttp> paymentMethodHttpProvider,
      Provider<StoreLocationHttp> storeLocationHttpProvider,
      Provider<GoogleHttp> googleHttpProvider,
      Provider<MenuHttp> menuHttpProvider) {
    this.viewProvider = viewProvider;
    this.customerHttpProvider = customerHttpProvider;
    this.paymentMethodHttpProvider = paymentMethodHttpProvider;
    this.storeLocationHttpProvider = storeLocationHttpProvider;
    this.googleHttpProvider = googleHttpProvider;
    this.menuHttpProvider = menuHttpProvider;
  }

  @Override
  public NewCheckoutPresenter get() {
    // Delegating to provideInstance keeps instance construction in one place shared by get and any
    // static caller.
    return provideInstance(viewProvider, customerHttpProvider, paymentMethodHttpProvider, storeLocationHttpProvider, googleHttpProvider, menuHttpProvider);
  }

  public static NewCheckoutPresenter provideInstance(
      Provider<NewCheckoutContract.View> viewProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<PaymentMethodHttp> paymentMethodHttpProvider,
      Provider<StoreLocationHttp> storeLocationHttpProvider,
      Provider<GoogleHttp> googleHttpProvider,
      Provider<MenuHttp> menuHttpProvider) {
    // Provider get calls run in argument order, view first and menu client last; a failure in one
    // stops the later ones from being resolved.
    return new NewCheckoutPresenter(viewProvider.get(), customerHttpProvider.get(), paymentMethodHttpProvider.get(), storeLocationHttpProvider.get(), googleHttpProvider.get(), menuHttpProvider.get());
  }

  public static NewCheckoutPresenter_Factory create(
      Provider<NewCheckoutContract.View> viewProvider,
      Provider<CustomerHttp> customerHttpProvider,
      Provider<PaymentMethodHttp> paymentMethodHttpProvider,
      Provider<StoreLocationHttp> storeLocationHttpProvider,
      Provider<GoogleHttp> googleHttpProvider,
      Provider<MenuHttp> menuHttpProvider) {
    // Produces a factory equivalent to calling the constructor with the same providers.
    return new NewCheckoutPresenter_Factory(viewProvider, customerHttpProvider, paymentMethodHttpProvider, storeLocationHttpProvider, googleHttpProvider, menuHttpProvider);
  }

  public static NewCheckoutPresenter newNewCheckoutPresenter(NewCheckoutContract.View view,
      CustomerHttp customerHttp,
      PaymentMethodHttp paymentMethodHttp,
      StoreLocationHttp storeLocationHttp,
      GoogleHttp googleHttp,
      MenuHttp menuHttp) {
    // Values go to the constructor unchanged and in the same order as the parameters.
    return new NewCheckoutPresenter(view, customerHttp, paymentMethodHttp, storeLocationHttp, googleHttp, menuHttp);
  }
}
