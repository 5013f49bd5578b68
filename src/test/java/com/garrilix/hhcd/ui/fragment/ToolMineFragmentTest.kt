/*
 * Runs the mine page in Robolectric against the local stub server: the fragment starts inside
 * BaseReplaceFragmentActivity, the test waits for five rows and a loaded avatar, then clicks the
 * cache, update, about and agreement rows in that order. The order matters because the toast left
 * by clearing the cache is checked again after the update click, and each started activity is
 * taken from the shadow queue right after the click that started it.
 */
package com.garrilix.hhcd.ui.fragment

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.hhcd.R
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToolMineFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each round sleeps 20 ms and then runs the main looper's queued tasks, so results posted back
     * from background work are delivered; after 5 seconds the check fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun launch(intent: Intent): AppCompatActivity =
        Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().get()

    @Test
    fun minePageLoadsFromTheServerAndEachRowDoesItsJob() {
        // StubServer.start() is called again at the end and compared with the agreement URL, so it
        // must return the same base address on every call.
        System.setProperty("http.server", StubServer.start())
        // The file is 1 shl 20 = 1,048,576 bytes, exactly 1 MB, so the cache row reads 1.00MB
        // before clearing and 0.00MB after.
        val cached = File(app.cacheDir, "old.bin").apply { writeBytes(ByteArray(1 shl 20)) }
        BaseReplaceFragmentActivity.start(ToolMineFragment(), app)
        // start() only queues an intent on the application's shadow; launch builds an activity
        // from that intent and drives it to resumed.
        val activity = launch(shadowOf(app).nextStartedActivity)
        val rows = activity.findViewById<RecyclerView>(R.id.rvUser)
        waitFor { rows.childCount == 5 && activity.findViewById<ImageView>(R.id.avatarIv).drawable != null }
        fun row(title: String) = rows.children.first { it.findViewById<TextView>(R.id.tvTitle).text == title }

        val size = row("清理缓存").findViewById<TextView>(R.id.tvRight)
        assertEquals("1.00MB", size.text)
        row("清理缓存").performClick()
        assertEquals("0.00MB", size.text)
        assertFalse(cached.exists())
        assertEquals("缓存清理已经完成", ShadowToast.getTextOfLatestToast())

        row("检查更新").performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val notes = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(notes.contains("修复已知问题"))
        // The latest toast is still the one from clearing, so the update check showed a dialog and
        // no new toast.
        assertEquals("缓存清理已经完成", ShadowToast.getTextOfLatestToast())

        row("关于我们").performClick()
        val about = launch(shadowOf(activity).nextStartedActivity)
        assertTrue(about.supportFragmentManager.fragments.single() is ToolAboutUsFragment)
        assertEquals("版本 1.0", about.findViewById<TextView>(R.id.tvAboutVersion).text)

        row("用户协议").performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(StubServer.start() + "media/agreement.html", web.getStringExtra(WebViewActivity.WEB_URL))
    }
}
