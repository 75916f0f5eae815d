/*
 * Checks that the loader extension on Observable shows the view's loader with the given resource
 * id. It must also hide the loader once the value or error has reached the subscriber. A recording
 * view logs each call, and all schedulers are synchronous, so the whole chain runs inside
 * subscribe.
 */
package store.dpos.com.v2.extension

import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import store.dpos.com.v2.ui.mvp.contract.BaseContract

class RxExtensionsTest {

    private val calls = mutableListOf<String>()
    private val view = object : BaseContract.View {
        override fun showMessage(message: String?) { calls += "message" }
        override fun showMessage(resId: Int) { calls += "message" }
        override fun showLoadingIndicator() { calls += "show" }
        override fun showLoadingIndicator(resId: Int) { calls += "show $resId" }
        override fun hideLoadingIndicator() { calls += "hide" }
        override fun updateTheme() {}
    }

    @Before
    fun immediate() {
        // The init handler keeps RxAndroid from building its main-thread scheduler, which needs an
        // Android Looper this plain JVM test lacks.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        RxAndroidPlugins.reset()
        RxJavaPlugins.reset()
    }

    @Test
    fun theLoaderIsHiddenAfterSuccessAndAfterFailure() {
        Observable.just(1).defaultSubscribeAndObserveWithLoader(view, 42).subscribe { calls += "value $it" }
        assertEquals(listOf("show 42", "value 1", "hide"), calls)

        calls.clear()
        Observable.error<Int>(IllegalStateException()).defaultSubscribeAndObserveWithLoader(view, 42)
                .subscribe({}, { calls += "error" })
        // No "message" entry appears, so the extension itself shows no message on error.
        assertEquals(listOf("show 42", "error", "hide"), calls)
    }
}
