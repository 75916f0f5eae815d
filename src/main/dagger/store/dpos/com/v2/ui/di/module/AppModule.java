/*
 * Supplies app-wide singletons made from the Application that AppComponent's builder binds, so
 * each is created once per component and shared by every activity subcomponent.
 */
package store.dpos.com.v2.ui.di.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/** App-wide bindings besides the network: Context, SharedPreferences, the (unconnected) GoogleApiClient. */
@Module
public abstract class AppModule {
    /**
     * Any injected Context is the Application itself, and NetworkModule reads the server URL
     * resource from it.
     */
    @Binds
    @Singleton
    abstract Context bindContext(Application application);

    @Provides
    @Singleton
    static SharedPreferences provideSharedPreferences(Application application) {
        // The app's default preferences file, the same one PreferenceManager returns for this
        // application elsewhere.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /** Built with the location API only; MainPresenter connects it. */
    @Provides
    @Singleton
    static GoogleApiClient provideGoogleApiClient(Application application) {
        return new GoogleApiClient.Builder(application).addApi(LocationServices.API).build();
    }
}
