package store.dpos.com.v2

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import store.dpos.com.server.StoreServer
import store.dpos.com.v2.ui.di.module.NetworkModule

/** Starts the replacement store server once per class loader, resets its data and points the app at it. */
object TestServer {
    private val server = StoreServer()

    fun start(): String = server.start().also {
        server.reset()
        System.setProperty(NetworkModule.SERVER_URL_PROPERTY, it)
    }
}

/** Idles Robolectric's main looper until [condition] holds; fails after [timeoutMs]. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
        Thread.sleep(10)
    }
}
