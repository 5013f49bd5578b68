/*
 * Runs the video pages in Robolectric against the stub server: the column tabs and label picker,
 * one column's two-column list with refresh and load-more, and the swipe player opened by tapping
 * an item. Every activity goes through open, which records its controller so that tearDown can
 * pause, stop and destroy it after each test. The playing set is filled by the listeners that
 * track adds, so tests read from it which indexes are playing. JUnit creates a new instance for
 * each test, so the set starts empty each time.
 */
package com.garrilix.hhcd.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.donkingliang.labels.LabelsView
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.adapter.ToolVideoTypeListAdapter
import com.garrilix.hhcd.ui.player.ListVideoPlayer
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.stub.StubServer
import com.google.android.exoplayer2.Player
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPagesTest {
    private val playing = mutableSetOf<Int>()
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * On each round the main looper's clock also moves forward 10 ms, so delayed posts such as
     * selection or preload timers become due while the test waits.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().also { controllers += it }

    /**
     * The default is column "315873"; let discards the old value that setProperty returns and is
     * used only to set the property before the page opens.
     */
    private fun openPage(fragment: Fragment = ToolVideoTypeListFragment.newInstance("315873")) =
        System.setProperty("http.server", StubServer.start())
            .let { open(BaseReplaceFragmentActivity.newIntent(fragment, RuntimeEnvironment.getApplication())).get() }

    private fun ViewGroup.texts() = children.map { (it as TextView).text.toString() }.toList()

    /**
     * Waits for the first 20 items, scrolls until a holder exists at position, and taps it. Then
     * it launches the player activity that was started and returns its controller (so the test can
     * pause it) together with the single ToolVideoListFragment it hosts.
     */
    private fun openListAt(position: Int) = run {
        val page = openPage()
        val rv = page.findViewById<RecyclerView>(R.id.rvVideo)
        waitFor { rv.adapter!!.itemCount == 20 }
        rv.scrollToPosition(position)
        waitFor { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val controller = open(shadowOf(page).nextStartedActivity)
        controller to controller.get().supportFragmentManager.fragments.single() as ToolVideoListFragment
    }

    private fun ToolVideoListFragment.player(i: Int): ListVideoPlayer {
        // ViewPager2's FragmentStateAdapter tags its pages "f" plus the item id, and the default
        // id is the position. A page whose view is non-null has been created.
        waitFor { childFragmentManager.findFragmentByTag("f$i")?.view != null }
        return (childFragmentManager.findFragmentByTag("f$i") as ToolVideoListFragment.VideoPageFragment).player
    }

    private fun ListVideoPlayer.track(i: Int) = apply {
        addPlayerListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) playing += i else playing -= i
            }
        })
    }

    @Test
    fun columnsLoadIntoTabsAndThePickerSwitchesThem() {
        val activity = openPage(ToolVideoTypeFragment())
        // The navigator's first child holds one TextView per tab, and texts() reads them in order.
        val tabs = (activity.findViewById<MagicIndicator>(R.id.magicIndicator).navigator as ViewGroup).getChildAt(0) as ViewGroup
        waitFor { tabs.childCount > 0 }
        assertEquals(listOf("热门", "搞笑", "萌宠", "游戏"), tabs.texts())
        activity.findViewById<View>(R.id.ivMore).performClick()
        val labels = activity.findViewById<LabelsView>(R.id.labelsView)
        assertEquals(tabs.texts(), labels.texts())
        labels.getChildAt(2).performClick()
        val host = activity.supportFragmentManager.fragments.single()
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.vpNews).currentItem)
        waitFor { host.childFragmentManager.findFragmentByTag("f2")?.view?.findViewById<RecyclerView>(R.id.rvVideo)?.adapter?.itemCount == 3 }
        // Detaching and reattaching the host rebuilds its views. The test then expects item 0
        // reloaded with 20 videos, the same four tabs and four pages.
        activity.supportFragmentManager.beginTransaction().detach(host).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(host).commitNow()
        waitFor { host.childFragmentManager.findFragmentByTag("f0")?.view?.findViewById<RecyclerView>(R.id.rvVideo)?.adapter?.itemCount == 20 }
        val again = (activity.findViewById<MagicIndicator>(R.id.magicIndicator).navigator as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(listOf("热门", "搞笑", "萌宠", "游戏"), again.texts())
        assertEquals(4, activity.findViewById<ViewPager2>(R.id.vpNews).adapter!!.itemCount)
    }

    @Test
    fun aPageShowsItsVideosInTwoColumnsRefreshesLoadsMoreAndStopsAtTheEnd() {
        val page = openPage()
        val rv = page.findViewById<RecyclerView>(R.id.rvVideo)
        val adapter = rv.adapter as ToolVideoTypeListAdapter
        // childCount > 2 ensures at least two item views are laid out. The same top and
        // non-overlapping edges mean the first two sit side by side in one row.
        waitFor { adapter.data.size == 20 && rv.childCount > 2 }
        val (first, second) = rv.getChildAt(0) to rv.getChildAt(1)
        assertEquals(first.top, second.top)
        assertTrue(first.right <= second.left)
        assertEquals("日出", first.findViewById<TextView>(R.id.tvTitle).text)

        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // One load-more adds 5 (20 to 25). The next autoLoadMore is refused, which marks the end,
        // and a refresh goes back to the first 20.
        assertTrue(refresh.autoLoadMore())
        waitFor { adapter.data.size == 25 && refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
        assertTrue(refresh.autoRefresh())
        waitFor { adapter.data.size == 20 && refresh.state == RefreshState.None }
    }

    @Test
    fun tappingAVideoPlaysItInTheListWithTheNextPreparedThenMovingOnAndLeaving() {
        // The list opens on tapped item 18. Player 19 must become ready without playing, and the
        // pager grows to 25 as the end nears. After moving to 19, player 18 must be neither
        // playing, ready nor buffering, and pausing the activity must stop 19.
        val (controller, list) = openListAt(18)
        val pager = list.view as ViewPager2
        assertEquals(18, pager.currentItem)
        val selected = list.player(18).track(18)
        waitFor { list.listControl.onSelectChange.value == 18 && 18 in playing }
        assertTrue(selected.isReady())
        val next = list.player(19).track(19)
        waitFor { next.isReady() }
        waitFor { pager.adapter!!.itemCount == 25 }

        pager.currentItem = 19
        waitFor { list.listControl.onSelectChange.value == 19 && 19 in playing }
        assertFalse(18 in playing || selected.isReady() || selected.isBuffering())
        controller.pause()
        assertFalse(19 in playing)
    }
}
