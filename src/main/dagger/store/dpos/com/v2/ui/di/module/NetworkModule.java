/*
 * Builds the network stack as singletons. One Gson and one OkHttpClient feed a single Retrofit,
 * and every API interface is created from that Retrofit, so all calls share its base URL,
 * timeouts, RxJava2 Observable returns and Gson parsing.
 */
package store.dpos.com.v2.ui.di.module;

import android.content.Context;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import store.dpos.com.R;
import store.dpos.com.v2.api.CustomerHttp;
import store.dpos.com.v2.api.GoogleHttp;
import store.dpos.com.v2.api.MenuHttp;
import store.dpos.com.v2.api.NotificationHttp;
import store.dpos.com.v2.api.PaymentMethodHttp;
import store.dpos.com.v2.api.StoreLocationHttp;

/** Network bindings: one Retrofit client for the store's server, whose base URL is a setting. */
@Module
public class NetworkModule {

    /** JVM property that overrides R.string.server_url (runs and tests point it at this machine). */
    public static final String SERVER_URL_PROPERTY = "store.server.url";

    @Provides @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    @Provides @Singleton
    public OkHttpClient provideOkHttpClient() {
        // Connect and read each give up after 30 seconds; the other timeouts keep OkHttp's
        // defaults.
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Provides @Singleton
    public Retrofit provideRetrofit(Context context, Gson gson, OkHttpClient client) {
        // Read only once, when the singleton Retrofit is first requested, so changing the property
        // afterwards does not affect this component.
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url == null || url.isEmpty()) url = context.getString(R.string.server_url);
        // Retrofit rejects a base URL whose path does not end in a slash. The interfaces' relative
        // paths, such as customer/addresses, resolve against this URL.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Retrofit.create returns a proxy whose methods build calls from the annotations, and the
     * singleton scope keeps one proxy per interface.
     */
    @Provides @Singleton
    public CustomerHttp provideCustomerHttp(Retrofit retrofit) { return retrofit.create(CustomerHttp.class); }

    @Provides @Singleton
    public MenuHttp provideMenuHttp(Retrofit retrofit) { return retrofit.create(MenuHttp.class); }

    @Provides @Singleton
    public NotificationHttp provideNotificationHttp(Retrofit retrofit) { return retrofit.create(NotificationHttp.class); }

    /**
     * GoogleHttp goes through the same Retrofit, so its geocoding path is resolved against the
     * store server's base URL too.
     */
    @Provides @Singleton
    public GoogleHttp provideGoogleHttp(Retrofit retrofit) { return retrofit.create(GoogleHttp.class); }

    @Provides @Singleton
    public PaymentMethodHttp providePaymentMethodHttp(Retrofit retrofit) { return retrofit.create(PaymentMethodHttp.class); }

    @Provides @Singleton
    public StoreLocationHttp provideStoreLocationHttp(Retrofit retrofit) { return retrofit.create(StoreLocationHttp.class); }
}
