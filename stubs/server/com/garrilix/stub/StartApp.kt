// The start command's host: runs the app in Robolectric (no device here) against the stand-in server,
// prints the visible text of the screen and writes a PNG of it. Run by tools/start, not by the tests.
package com.garrilix.stub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        System.setProperty("http.server", StubServer.start())
        val screen = System.getProperty("start.screen").orEmpty().ifEmpty { "com.garrilix.hhcd.ui.MainActivity" }
        val activity = when {
            Fragment::class.java.isAssignableFrom(Class.forName(screen)) -> Robolectric.buildActivity(
                BaseReplaceFragmentActivity::class.java,
                BaseReplaceFragmentActivity.newIntent(Class.forName(screen).newInstance() as Fragment, RuntimeEnvironment.getApplication())
            ).setup().get()
            else -> Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity::class.java)).setup().get()
        }
        settle()
        System.getProperty("start.tap").orEmpty().split(',').filter { it.isNotEmpty() }.forEach { label ->
            texts(activity.window.decorView).first { it.text.toString() == label }.performClick()
            settle()
        }
        println("---- screen text ----")
        texts(activity.window.decorView).forEach { println(it.text) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: $png ----")
    }

    /** Lets the page load: runs the main looper while the app's requests come back. */
    private fun settle() = repeat(30) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    }

    private fun texts(view: View): List<TextView> = when {
        !view.isShown || !view.getGlobalVisibleRect(android.graphics.Rect()) -> emptyList()
        view is TextView -> if (view.text.isNullOrBlank()) emptyList() else listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
