package store.dpos.com.v2

import android.app.Activity
import android.app.Application

import com.crashlytics.android.Crashlytics

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector

import io.realm.Realm

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.ui.di.AppComponent
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.DefaultExceptionHandler

class OOApplication : Application(), HasActivityInjector {
    @Inject lateinit var activityDispatchingAndroidInjector: DispatchingAndroidInjector<Activity>
    @Inject lateinit var menuHttp: MenuHttp

    override fun onCreate() {
        super.onCreate()
        instance = this
        Realm.init(this)
        AppComponent.create(this).inject(this)
        // A crash sends the person back to the login screen. An earlier instance's handler (a second
        // Application in the same process, as in tests) is pointed at this one instead of being wrapped.
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current is DefaultExceptionHandler) {
            current.context = this
        } else {
            Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler(this, current))
        }
        CartUtil.menuHttp = menuHttp
    }

    override fun activityInjector(): AndroidInjector<Activity> = activityDispatchingAndroidInjector

    companion object {
        private lateinit var instance: OOApplication

        @JvmStatic
        fun logToCrashlytics(tag: String, message: String) {
            Crashlytics.log("$tag: $message")
        }

        /** The account whose stores this app lists (a setting). */
        @JvmStatic
        fun getAccountId(): Int = instance.resources.getInteger(R.integer.account_id)

        @JvmStatic
        fun isSvens(): Boolean = instance.resources.getBoolean(R.bool.is_svens)
    }
}
