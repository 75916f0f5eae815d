/*
 * Runs the app's real start-up under Robolectric and records what appears. The class hook starts
 * the local store server before any app code runs. The test then finds the launcher activity
 * through the package manager and drives it through its lifecycle. It lets queued work settle,
 * walks the view tree for visible text and draws the window into a PNG.
 */
package store.dpos.com.v2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start (`mvn -Pstart test`), not a test: surefire runs it only in the `start` profile.
 * Starts the replacement server on this machine, then the app as Android does (the manifest's Application,
 * then its launcher activity), prints the texts of the first screen and saves it as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    companion object {
        @BeforeClass @JvmStatic fun server() { println("server: " + TestServer.start()) }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws if the manifest declares no launcher activity, so a broken manifest fails
        // here.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Twenty rounds of idling with a 50 ms sleep give background work about one second of real
        // time to post its results to the main looper.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

        val root = activity.window.decorView
        println("application: ${app.javaClass.name}")
        println("first screen: ${activity.javaClass.name}")
        texts(root).forEach { println("  | $it") }
        // The qualifiers give a 360×640 dp screen at xhdpi (2 px per dp), so the window is
        // 720×1280 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }

    /**
     * Collects text depth-first in child order. A view that is not VISIBLE hides its whole
     * subtree, blank texts are dropped, and buttons and other TextView subclasses count too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
