/*
 * Opens the main activity against the stub server and clicks through its bottom tabs. After each
 * click it checks which of the three tab fragments, tagged tab0 to tab2, is visible. It first
 * waits until the first two pages have loaded their column pagers, and later until the third page
 * has filled its user list.
 */
package com.garrilix.hhcd.ui

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garrilix.hhcd.R
import com.garrilix.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The condition is checked before any idling, so a condition that is already true returns at
     * once. Otherwise it polls for up to 5 s, sleeping 10 ms and advancing the looper 10 ms each
     * time.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    @Test
    fun theBarShowsEachLoadedToolPage() {
        System.setProperty("http.server", StubServer.start())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val pages = (0..2).map { controller.get().supportFragmentManager.findFragmentByTag("tab$it")!! }
        // The index of the visible page, or -1 if none is visible.
        fun shown() = pages.indexOfFirst { it.isVisible }
        // A page's column count is its ViewPager2 adapter's item count, and this throws while no
        // adapter is set.
        fun columns(page: Int) = pages[page].requireView().findViewById<ViewPager2>(R.id.vpNews).adapter!!.itemCount

        waitFor { columns(0) > 0 && columns(1) > 0 }
        assertEquals(0, shown())
        controller.get().findViewById<View>(R.id.tabVideo).performClick()
        waitFor { shown() == 1 }
        controller.get().findViewById<View>(R.id.tabMine).performClick()
        waitFor { shown() == 2 && pages[2].requireView().findViewById<RecyclerView>(R.id.rvUser).childCount > 0 }
        controller.get().findViewById<View>(R.id.tabSound).performClick()
        waitFor { shown() == 0 }
        // Torn down by hand, since this class has no @After.
        controller.pause().stop().destroy()
    }
}
