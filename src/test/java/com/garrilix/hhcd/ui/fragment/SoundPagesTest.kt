/*
 * Tests the sound pages, hosted in the generic fragment activity, against the stub server. It
 * covers the column page with its tab bar and picker, a single column's paged list, playback
 * marks, the stored charging voice, search, and power broadcasts. MediaPlayer is shadowed so every
 * clip lasts 60 s, which lets a test play a clip to its end by moving the looper clock. Every
 * controller built is torn down after the test, and page finds the current column's list through
 * the pager's current item.
 */
package com.garrilix.hhcd.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.donkingliang.labels.LabelsView
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.adapter.ToolSoundTypeListAdapter
import com.garrilix.mvvm.music.MusicPlayerManager
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.stub.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.SpUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SoundPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One shared player binder across all pages, so url and isPlaying reflect the most recent play
     * request.
     */
    private val player get() = MusicPlayerManager.getBinder()
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        System.setProperty("http.server", StubServer.start())
        // Every media source reports a 60 000 ms duration and no preparation delay, so clips are
        // ready at once and finish after one minute of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Moves the looper clock forward by ms, 50 by default.
     */
    private fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls for up to 5 s, then settles another 50 ms so work that follows the condition has also
     * run.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            settle(10)
        }
        settle()
    }

    private fun open(fragment: Fragment): AppCompatActivity = Robolectric.buildActivity(
        BaseReplaceFragmentActivity::class.java, BaseReplaceFragmentActivity.newIntent(fragment, app)
    ).also { controllers += it }.setup().get()

    /**
     * Relies on the pager adapter tagging its child fragments "f" plus the item, as ViewPager2's
     * FragmentStateAdapter does with default ids. Returns the current column's list, or null if
     * that fragment is not created yet.
     */
    private fun AppCompatActivity.page(): RecyclerView? {
        val host = supportFragmentManager.fragments.single()
        val item = host.requireView().findViewById<ViewPager2>(R.id.vpNews).currentItem
        return host.childFragmentManager.findFragmentByTag("f$item")?.view?.findViewById(R.id.rvSound)
    }

    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    /**
     * Throws if the row is not bound yet.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * The row's play mark, which the tests compare with "▶" for stopped and "❚❚" for playing.
     */
    private fun RecyclerView.mark(i: Int) = row(i).findViewById<TextView>(R.id.tvPlay).text.toString()
    private fun RecyclerView.url(i: Int) = (adapter as ToolSoundTypeListAdapter).data[i].audiourl
    private fun ViewGroup.texts() = children.map { (it as TextView).text.toString() }.toList()

    /**
     * Opens the column page and waits until the first column shows its 12 rows.
     */
    private fun openColumns() = open(ToolSoundTypeFragment()).also { a -> waitFor { (a.page()?.count() ?: 0) == 12 } }

    @Test
    fun columnsLoadIntoTabsAndPagesSkippingThoseWithoutTarget() {
        val activity = openColumns()
        val navigator = activity.findViewById<MagicIndicator>(R.id.magicIndicator).navigator as ViewGroup
        val tabs = navigator.getChildAt(0) as ViewGroup
        // Exactly four columns become tabs. The pager's page count, checked at the end, must
        // match.
        assertEquals(listOf("热门", "搞笑", "萌宠", "游戏"), tabs.texts())
        // Tab 2 is the third column, which has 5 rows.
        tabs.getChildAt(2).performClick()
        waitFor { activity.page()?.count() == 5 }
        assertEquals("小猫咪", activity.page()!!.row(0).findViewById<TextView>(R.id.tvTitle).text)
        val host = activity.supportFragmentManager.fragments.single()
        // Detaching and reattaching the host rebuilds its views. The same four tabs and four pages
        // must come back, with no duplicates.
        activity.supportFragmentManager.beginTransaction().detach(host).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(host).commitNow()
        waitFor { activity.page()?.count() == 5 }
        val again = (activity.findViewById<MagicIndicator>(R.id.magicIndicator).navigator as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(listOf("热门", "搞笑", "萌宠", "游戏"), again.texts())
        assertEquals(4, activity.findViewById<ViewPager2>(R.id.vpNews).adapter!!.itemCount)
    }

    @Test
    fun pickerListsColumnsOpensOnCurrentTabAndSwitchesPager() {
        val activity = openColumns()
        val pager = activity.findViewById<ViewPager2>(R.id.vpNews)
        // The picker opens with the current tab, 1, selected. Picking label 3 moves the pager
        // there and closes the picker, so labelsView is gone.
        pager.currentItem = 1
        activity.findViewById<View>(R.id.ivMore).performClick()
        val labels = activity.findViewById<LabelsView>(R.id.labelsView)
        assertEquals(listOf("热门", "搞笑", "萌宠", "游戏"), labels.texts())
        assertEquals(listOf(false, true, false, false), labels.children.map { it.isSelected }.toList())
        labels.getChildAt(3).performClick()
        assertEquals(3, pager.currentItem)
        assertNull(activity.findViewById<View>(R.id.labelsView))
    }

    @Test
    fun pageLoadsRefreshesLoadsMoreAndStopsAtTheEnd() {
        // The column id is passed as a string. The first page has 12 rows and load-more makes 15.
        // A further load-more returns false because the list has ended. After a refresh the list
        // is back to 12 rows and can load more again.
        val activity = open(ToolSoundTypeListFragment.newInstance("315873"))
        val rows = activity.findViewById<RecyclerView>(R.id.rvSound)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitFor { rows.count() == 12 }
        assertTrue(refresh.autoLoadMore())
        waitFor { rows.count() == 15 }
        assertFalse(refresh.autoLoadMore())
        settle(1000)
        assertTrue(refresh.autoRefresh())
        waitFor { rows.count() == 12 }
        assertTrue(refresh.autoLoadMore())
    }

    @Test
    fun tapPlaysAndMarksAgainPausesThenResumesAnotherMovesTheMark() {
        val rows = openColumns().page()!!
        // The first tap plays row 0, a second tap pauses it and a third resumes the same clip.
        // Tapping row 1 moves the playback and the mark to it. After 61 s the 60 s clip has ended
        // and row 1's mark returns to stopped.
        rows.row(0).performClick().also { settle() }
        assertEquals(rows.url(0), player.url)
        assertEquals(listOf(true, "❚❚"), listOf(player.isPlaying, rows.mark(0)))
        rows.row(0).performClick().also { settle() }
        assertEquals(listOf(false, "▶"), listOf(player.isPlaying, rows.mark(0)))
        rows.row(0).performClick().also { settle() }
        assertEquals(listOf(true, "❚❚"), listOf(player.isPlaying, rows.mark(0)))
        rows.row(1).performClick().also { settle() }
        assertEquals(listOf(rows.url(1), "▶", "❚❚"), listOf(player.url, rows.mark(0), rows.mark(1)))
        settle(61_000)
        assertEquals(listOf(false, "▶"), listOf(player.isPlaying, rows.mark(1)))
    }

    @Test
    fun setStoresTheChargingVoiceAndAgainClearsItEachRowOnEachTabShowingIt() {
        // Only the most recent set is stored and marked, and the marks follow the stored URL
        // across columns. Setting a row that is already set clears the stored key to an empty
        // string.
        val activity = openColumns()
        val pager = activity.findViewById<ViewPager2>(R.id.vpNews)
        var rows = activity.page()!!
        // rows is reassigned after each pager change, so tapSet and shown always read the current
        // column's list.
        fun tapSet(i: Int) = rows.row(i).findViewById<View>(R.id.tvSetSound).performClick().also { settle() }
        // The selected state of the set button in the first four rows.
        fun shown() = (0 until 4).map { rows.row(it).findViewById<TextView>(R.id.tvSetSound).isSelected }
        tapSet(1)
        tapSet(3)
        assertEquals(rows.url(3), SpUtils.getString("BATTERY_CHARGING_VOICE"))
        assertEquals(listOf(false, false, false, true), shown())
        // On column 2, setting row 1 moves the stored voice there, so when the test returns to
        // column 0 none of its rows are marked.
        pager.currentItem = 2
        waitFor { activity.page()?.count() == 5 }
        rows = activity.page()!!
        tapSet(1)
        assertEquals(listOf(false, true, false, false), shown())
        pager.currentItem = 0
        settle()
        rows = activity.page()!!
        assertEquals(List(4) { false }, shown())
        // The first tap stores row 3's URL, and the second tap on the same row clears it.
        tapSet(3)
        tapSet(3)
        assertEquals("", SpUtils.getString("BATTERY_CHARGING_VOICE"))
        assertEquals(List(4) { false }, shown())
    }

    @Test
    fun searchShowsHotWordsSearchesAsOneTypesShowsEmptyAndClears() {
        // Six hot words show first. Typing a word replaces the hot list with results.
        val activity = open(ToolSearchSoundFragment())
        val hot = activity.findViewById<RecyclerView>(R.id.rvSoundHot)
        val results = activity.findViewById<RecyclerView>(R.id.rvSoundSearch)
        val box = activity.findViewById<EditText>(R.id.etSearch)
        waitFor { hot.count() == 6 }
        assertEquals(listOf(true, false), listOf(hot.isShown, results.isShown))
        box.setText("小")
        waitFor { results.count() == 5 }
        assertEquals(listOf(false, true), listOf(hot.isShown, results.isShown))
        box.setText("没有这种")
        // An empty result list shows a single empty-state row: the adapter's data is empty but the
        // count is 1, and that row must be visible.
        results.getChildAt(0).performClick()
        waitFor { results.count() == 1 && (results.adapter as ToolSoundTypeListAdapter).data.isEmpty() }
        assertTrue(results.getChildAt(0).isShown)
        // Clearing the box empties it and brings the hot list back. Tapping a hot word fills the
        // box with it and searches, giving one result.
        activity.findViewById<View>(R.id.ivClear).performClick().also { settle() }
        assertEquals(listOf("", true), listOf(box.text.toString(), hot.isShown))
        hot.row(1).performClick()
        waitFor { results.count() == 1 }
        assertEquals("萌宠", box.text.toString())
        assertEquals("可爱萌宠充电", results.row(0).findViewById<TextView>(R.id.tvTitle).text)
        // After a row starts playing, a search action followed by pausing and resuming the
        // activity must leave the player stopped. Once the results reload, tapping the row plays
        // it again with the playing mark.
        results.row(0).performClick().also { settle() }
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        controllers.last().pause().resume()
        assertFalse(player.isPlaying)
        waitFor { results.count() == 1 }
        results.row(0).performClick().also { settle() }
        assertEquals(listOf(true, "❚❚"), listOf(player.isPlaying, results.mark(0)))
    }

    @Test
    fun chargerPluggedInPlaysTheStoredVoiceAndStopsThePreview() {
        // Stores row 3's URL under the same key the set button uses, while row 0's preview plays.
        val rows = openColumns().page()!!
        rows.row(0).performClick().also { settle() }
        SpUtils.putString("BATTERY_CHARGING_VOICE", rows.url(3))
        // A disconnect broadcast leaves the preview playing.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED)).also { settle() }
        assertEquals(rows.url(0), player.url)
        // A connect broadcast switches the player to the stored voice and resets row 0's mark to
        // stopped.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED)).also { settle() }
        assertEquals(listOf(rows.url(3), true, "▶"), listOf(player.url, player.isPlaying, rows.mark(0)))
    }
}
