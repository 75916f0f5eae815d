/*
 * Supplies the main screen's presenter by building MainPresenter from the activity, its view,
 * shared preferences, two HTTP clients and a GoogleApiClient. The included MainViewModule binds
 * MainActivity as MainContract.View, so the presenter receives the same activity twice, once as
 * itself and once as the view.
 */
package store.dpos.com.v2.ui.di.module

import android.content.SharedPreferences
import com.google.android.gms.common.api.GoogleApiClient
import dagger.Binds
import dagger.Module
import dagger.Provides
import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.NotificationHttp
import store.dpos.com.v2.ui.activity.MainActivity
import store.dpos.com.v2.ui.mvp.contract.MainContract
import store.dpos.com.v2.ui.mvp.presenter.MainPresenter

/** Its factory is checked in (MainModule_ProvidesPresenterFactory), which fixes the parameter order. */
@Module(includes = [MainViewModule::class])
class MainModule {
    /**
     * The arguments to MainPresenter are in a different order from this method's parameters:
     * activity comes before view.
     */
    @Provides
    fun providesPresenter(view: MainContract.View, activity: MainActivity, sharedPreferences: SharedPreferences,
                          customerHttp: CustomerHttp, notificationHttp: NotificationHttp,
                          googleApiClient: GoogleApiClient): MainContract.Presenter =
            MainPresenter(activity, view, sharedPreferences, customerHttp, notificationHttp, googleApiClient)
}

@Module
abstract class MainViewModule {
    @Binds
    abstract fun bindView(activity: MainActivity): MainContract.View
}
