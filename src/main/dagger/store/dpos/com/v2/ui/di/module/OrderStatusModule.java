/*
 * Gives OrderStatusActivity's subcomponent its view and its presenter, with the presenter built by
 * hand from the app-wide HTTP interfaces.
 */
package store.dpos.com.v2.ui.di.module;

import dagger.Module;
import dagger.Provides;
import io.reactivex.disposables.CompositeDisposable;
import store.dpos.com.v2.api.CustomerHttp;
import store.dpos.com.v2.api.GoogleHttp;
import store.dpos.com.v2.api.MenuHttp;
import store.dpos.com.v2.api.NotificationHttp;
import store.dpos.com.v2.ui.activity.OrderStatusActivity;
import store.dpos.com.v2.ui.mvp.contract.OrderStatusContract;
import store.dpos.com.v2.ui.mvp.presenter.OrderStatusPresenter;

/** OrderStatusPresenter has no @Inject constructor, so it is built here. */
@Module
public class OrderStatusModule {
    @Provides
    OrderStatusContract.View providesView(OrderStatusActivity activity) {
        // The activity being injected is its own view.
        return activity;
    }

    @Provides
    OrderStatusContract.Presenter providesPresenter(OrderStatusContract.View view, CustomerHttp customerHttp, GoogleHttp googleHttp,
                                                    MenuHttp menuHttp, NotificationHttp notificationHttp) {
        // This binding is unscoped, so each injection builds a new presenter, and each presenter
        // gets its own fresh CompositeDisposable.
        return new OrderStatusPresenter(view, customerHttp, googleHttp, menuHttp, notificationHttp, new CompositeDisposable());
    }
}
