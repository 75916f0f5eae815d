/*
 * The root singleton graph: the Application handed to the builder feeds AppModule and
 * NetworkModule. OOApplication builds the graph through create and then calls inject on itself.
 */
package store.dpos.com.v2.ui.di;

import android.app.Application;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

import store.dpos.com.v2.OOApplication;
import store.dpos.com.v2.ui.di.module.AppModule;
import store.dpos.com.v2.ui.di.module.NetworkModule;

/** Generated into DaggerAppComponent by the second (annotation-processing) javac pass. */
@Singleton
@Component(modules = {
        AndroidSupportInjectionModule.class,
        AppModule.class,
        NetworkModule.class,
        ActivityBuilder.class})
public interface AppComponent {
    // Fills the application's @Inject fields, such as the activity injector dispatcher and
    // MenuHttp.
    void inject(OOApplication application);

    @Component.Builder
    interface Builder {
        /**
         * Must be called before build, because Dagger's generated builder throws when a bound
         * instance is missing.
         */
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }

    /** For Kotlin (pass 1), which cannot name DaggerAppComponent. */
    static AppComponent create(Application application) {
        return DaggerAppComponent.builder().application(application).build();
    }
}
