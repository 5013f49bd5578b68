/*
 * Drives the idiom quiz screen end to end under Robolectric against the local stub server. Each
 * test opens the quiz activity, waits for a level to load, taps grid cells, answer keys, dialog
 * buttons and bars, and then checks the grid text, key visibility, the stub's GameApi counters and
 * which dialogs show. Each open replaces activity, and page, b, cells, keys and text are getters,
 * so they always read from the latest activity. The GameApi counters are reset before each test,
 * and some tests set them before opening so the game starts at a chosen level.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.answer.R
import com.garrilix.answer.dialog.AnswerDialogFragment
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.adapter.AnswerIdiomAdapter
import com.garrilix.answer.mvvm.ui.adapter.AnswerIdiomKeyAdapter
import com.garrilix.common.utils.ClickUtils
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.stub.GameApi
import com.garrilix.stub.StubServer
import com.garrilix.stub.WalletApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import unnamed.SpCache
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AnswerIdiomThousandFragmentTest {
    private lateinit var activity: AnswerQYActivity
    /**
     * The quiz fragment must be the first fragment in the activity's manager, or the cast fails.
     */
    private val page get() = activity.supportFragmentManager.fragments[0] as AnswerIdiomThousandFragment
    private val b get() = page.mDatabind
    private val cells get() = b.idiomRecyclerView.adapter as AnswerIdiomAdapter
    private val keys get() = b.answerLLy.adapter as AnswerIdiomKeyAdapter
    /**
     * Renders the grid as one string with one character per cell and "_" for a cell that has no
     * character yet, for example "一_一__气_发发扬_大" for the first level.
     */
    private val text get() = cells.data.joinToString("") { it.idiom.orEmpty().ifEmpty { "_" } }
    /**
     * Every controller built here is kept so close can destroy them all, including second
     * activities opened within a test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun start() {
        // The stub's address goes into a system property before any activity opens, so every
        // request goes to the stub.
        System.setProperty("http.server", StubServer.start())
        GameApi.reset()
        // Clears the remembered tap times, so the half-second throttle cannot swallow a test's
        // first tap because of a tap in an earlier test.
        ClickUtils.lastClicks.clear()
        SpCache.putBoolean("KEY_ANSWER_LOTTERY_FAST_PASS_GUIDE", true)
    }

    /**
     * Moves the main looper's clock forward by ms, 20 by default, and runs every task that falls
     * due.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls for up to 10 s of wall-clock time. Between tries it advances the looper 20 ms and
     * sleeps 5 ms, so both posted UI work and replies on background threads can arrive. On timeout
     * it fails and names what it was waiting for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            idle()
            Thread.sleep(5)
        }
        throw AssertionError("never: $what")
    }

    @After
    fun close() = opened.forEach { it.destroy() }

    private fun open(loads: Boolean = true) {
        activity = Robolectric.buildActivity(AnswerQYActivity::class.java).setup().also { opened.add(it) }.get()
        // A level counts as loaded once the grid has cells and the key list has laid out at least
        // one child.
        if (loads) waitFor("a level") { cells.data.isNotEmpty() && b.answerLLy.childCount > 0 }
    }

    /**
     * findViewsWithText matches substrings and ignores case, so the exact-equality check narrows
     * the result to a visible view showing exactly this text.
     */
    private fun shown(text: String) = ArrayList<View>().also {
        activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.firstOrNull { it.isShown && (it as TextView).text == text }

    private fun tap(text: String) {
        // Waits first because buttons inside dialogs often appear only after a network reply.
        waitFor(text) { shown(text) != null }
        shown(text)!!.performClick()
        idle()
    }

    /**
     * Looks up a dialog by tag in the quiz page's child fragment manager and returns null if there
     * is none.
     */
    private fun dialog(tag: String) = page.childFragmentManager.findFragmentByTag(tag) as AnswerDialogFragment?

    private fun back() = activity.onBackPressedDispatcher.onBackPressed()

    /** Fills every blank of the level with its character from the server's data. */
    private fun solve() {
        // The stub serves five questions in a cycle, so the current level is question passed % 5.
        // For example, passed 2 picks index 2.
        val question = StubServer.data("game")["questions"].asJsonArray[GameApi.passed % 5].asJsonObject
        // Joins the first entry of each idiom into one string, and index i of that string is the
        // character for grid cell i.
        val answer = question["idioms"].asJsonArray.joinToString("") { it.asJsonArray[0].asString }
        // Taps only blank cells, and only one cell per id, because cells sharing an id are filled
        // by a single key. In the first test, tapping cell 3 also selects cell 4.
        cells.data.indices.filter { cells.data[it].isSpace }.distinctBy { cells.data[it].id }.forEach {
            b.idiomRecyclerView.tap(it)
            tapKey(answer[it])
        }
    }

    private fun RecyclerView.tap(position: Int) {
        // Waits until the row at this position has a bound holder, then clicks its item view.
        waitFor("item $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Taps the first key that is still visible and carries this character. If no key matches,
     * indexOfFirst gives -1 and the wait in tap times out.
     */
    private fun tapKey(char: Char) = b.answerLLy.tap(keys.data.indexOfFirst { !it.isHide && it.idiom == char.toString() })

    @Test
    fun aLevelIsPlayedCellByCellThenTheNextLoads() {
        open()
        assertEquals("一_一__气_发发扬_大", text)
        assertEquals(6, keys.data.size)
        // Lets a second of looper time pass so the energy and countdown labels show their timed
        // text.
        idle(1000)
        assertEquals("能量:3", activity.findViewById<TextView>(R.id.liveTv).text)
        assertTrue(activity.findViewById<TextView>(R.id.countDownTv).text.startsWith("倒计时:"))
        assertEquals(10, b.answerProgress.max)

        // Selecting cell 3 selects its whole blank, cells 3 and 4, but not the separate blank at
        // cell 1.
        b.idiomRecyclerView.tap(3)
        assertTrue(cells.data[3].isSelect && cells.data[4].isSelect && !cells.data[1].isSelect)
        // The key fills both selected cells and hides itself, so the same key cannot be used
        // twice.
        tapKey('意')
        assertEquals("一_一意意气_发发扬_大", text)
        val used = keys.data.first { it.idiom == "意" }
        assertTrue(used.isHide)
        waitFor("the key hidden") { b.answerLLy.findViewHolderForAdapterPosition(keys.data.indexOf(used))?.itemView?.visibility == View.INVISIBLE }

        // A second key tapped while the cells are still selected replaces the characters, and the
        // first key becomes visible again.
        tapKey('天')
        assertEquals("一_一天天气_发发扬_大", text)
        waitFor("the key back") { b.answerLLy.findViewHolderForAdapterPosition(keys.data.indexOf(used))?.itemView?.visibility == View.VISIBLE }

        // Tapping a filled cell clears it and returns its key, so afterwards no key is hidden.
        b.idiomRecyclerView.tap(4)
        assertEquals("一_一__气_发发扬_大", text)
        assertTrue(keys.data.none { it.isHide })

        solve()
        // The second level's grid starts with these characters, and the stub has counted one pass.
        waitFor("the next level") { text.startsWith("画蛇") }
        assertEquals(1, GameApi.passed)
    }

    /** Level 3 is solved, which ends a red-pack stage: the pack is offered. */
    private fun levelRedPack(): View {
        // Starting at 2 passes makes the level solved here the third one, which ends the stage.
        GameApi.passed = 2
        open()
        solve()
        // The red-pack dialog uses the fragment's class name as its tag, the same tag the guide
        // dialog uses.
        waitFor("the red pack") { dialog("AnswerIdiomThousandFragment")?.isShowing() == true }
        return dialog("AnswerIdiomThousandFragment")!!.requireView()
    }

    @Test
    fun theRedPackAndTheWithdrawDialogOpenOncePerStage() {
        // Declining the pack moves on to level 4. A second later the pack must not return for the
        // same stage.
        levelRedPack().findViewById<View>(R.id.dialogCancelTv).performClick()
        waitFor("level 4") { text.startsWith("自_") }
        idle(1000)
        assertTrue(dialog("AnswerIdiomThousandFragment")?.isShowing() != true)
        solve()
        waitFor("level 5") { text.startsWith("守株") }
        solve()
        // Solving level 5 brings up the withdraw dialog. After it is dismissed, level 6 loads and
        // the dialog must not reopen.
        waitFor("the withdraw dialog") { dialog("TxTaskDialog")?.isShowing() == true }
        dialog("TxTaskDialog")!!.dismiss()
        // After five passes the question index wraps to 0 (5 % 5), so level 6's grid starts like
        // the first level's.
        waitFor("level 6") { GameApi.passed == 5 && text.startsWith("一_") }
        assertTrue(dialog("TxTaskDialog")?.isShowing() != true)
    }

    @Test
    fun theRedPackOpensAfterItsVideoAndShowsTheCashAlsoWhenOfferedOnLoad() {
        // Confirming goes through the video step, and the button that tap waits for then accepts
        // the pack.
        levelRedPack().findViewById<View>(R.id.dialogConfirmTv).performClick()
        tap("收下")
        waitFor("level 4") { text.startsWith("自_") }
        // A second run starts from a fresh stub at 3 passes with the stored luck index set back to
        // 0, so the pack is offered as soon as the level loads, and confirming it shows the cash
        // amount.
        GameApi.reset()
        GameApi.passed = 3
        SpCache.putInt("KEY_ANSWER_LUCK_DIALOG_SHOW_INDEX", 0)
        open()
        waitFor("the red pack on load") { dialog("AnswerIdiomThousandFragment")?.isShowing() == true }
        dialog("AnswerIdiomThousandFragment")!!.requireView().findViewById<View>(R.id.dialogConfirmTv).performClick()
        waitFor("the cash") { shown("恭喜获得0.05元") != null }
    }

    @Test
    fun quickPassAndAdPassSkipTheLevel() {
        open()
        // Quick pass skips the level without solving it. The stub counts one fast pass, and the
        // button shows the count that is left.
        b.fastPassButton.performClick()
        waitFor("level 2") { text.startsWith("画蛇") }
        assertEquals(1, GameApi.fastNum)
        assertEquals("快速闯关×1", b.fastPassButton.text)
        // The ad pass takes one skip from the stub's allowance, leaving 2. A second later the
        // button is disabled and shows a two-digit minutes:seconds timer.
        b.adButton.performClick()
        waitFor("level 3") { text.startsWith("_心") }
        assertEquals(2, GameApi.skipLeft)
        idle(1000)
        assertTrue(!b.adButton.isEnabled && b.adButton.text.matches(Regex("\\d\\d:\\d\\d")))
    }

    @Test
    fun signingInAddsEnergy() {
        open()
        // Signing in raises the energy label from 3 to 4, and the stub records one signed day.
        b.answerSignIv.performClick()
        tap("签到")
        waitFor("energy 4") { (shown("能量:4") != null) }
        assertEquals(1, GameApi.signedDays)
    }

    @Test
    fun energyThatArrivesKeepsTheUsedKeysHidden() {
        open()
        b.idiomRecyclerView.tap(3)
        tapKey('意')
        // Sets the stub's lives to 4, then moves the looper clock just past five minutes. When the
        // new energy shows, the key used before must still be hidden.
        WalletApi.wallet.addProperty("lives", 4)
        idle(301_000)
        waitFor("energy 4") { shown("能量:4") != null }
        assertTrue(keys.data.first { it.idiom == "意" }.isHide)
    }

    @Test
    fun theLotteryDrawsAndComingBackReloadsThePausedPage() {
        open()
        b.cjButton.performClick()
        // The lottery page is started for a result. Robolectric does not launch it, so the test
        // builds that activity itself from the captured intent.
        val intent = shadowOf(activity).nextStartedActivityForResult
        val lottery = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent.intent).setup().also { opened.add(it) }.get()
        lottery.findViewById<View>(R.id.dialogConfirmTv).performClick()
        waitFor("the prize") { lottery.findViewById<TextView>(R.id.dialogContentTv).text == "恭喜获得：能量+1" }
        // Passing RESULT_OK back reloads the quiz page into its paused state. Back then offers a
        // leave button, and tapping it finishes the activity.
        shadowOf(activity).receiveResult(intent.intent, android.app.Activity.RESULT_OK, null)
        // The condition itself idles a second on every check, so the pause countdown text has time
        // to appear.
        waitFor("the pause") { idle(1000); shown("暂离中，倒计时结束后继续答题") != null }
        back()
        tap("离开")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAsksTheServerOnceThenLeaves() {
        open()
        // On the first open, back shows a dialog and leaving needs its button. On the second open,
        // back finishes the activity without any tap.
        back()
        tap("狠心离开")
        assertTrue(activity.isFinishing)
        open()
        back()
        waitFor("leaving") { activity.isFinishing }
    }

    @Test
    fun theSessionsEndAsksToLeaveOnce() {
        // With the stub's session ending at 0, the back dialog shows on load without a back press.
        // Three seconds later it is still showing and the activity is still open.
        GameApi.sessionEnd = 0
        open()
        waitFor("the back dialog") { shown("狠心离开") != null }
        idle(3000)
        assertTrue(!activity.isFinishing && shown("狠心离开") != null)
    }

    @Test
    fun aFailedLoadShowsRetryAndRetryLoads() {
        val server = System.getProperty("http.server")
        // ServerSocket(0) takes a free port, and use closes the socket again, so connections to
        // that address are refused and the first load fails.
        System.setProperty("http.server", "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort })
        open(loads = false)
        waitFor("the retry view") { b.emptyView.isShown }
        // The working address is restored before retry is tapped, so only the retry load succeeds.
        System.setProperty("http.server", server)
        b.emptyView.performClick()
        waitFor("a level") { cells.data.isNotEmpty() && !b.emptyView.isShown }
    }

    @Test
    fun theHowToGuideOpens() {
        open()
        // The guide dialog is found under the same tag as the red pack.
        activity.findViewById<View>(R.id.howTv).performClick()
        waitFor("the guide") { dialog("AnswerIdiomThousandFragment")?.isShowing() == true }
    }

    @Test
    fun theWithdrawLevelDialogShowsOnceADayAndTimersTick() {
        // Starting at 5 passes shows the withdraw-level dialog on load. After continue is tapped
        // it stays closed, both timers change within a second, and a second activity opened the
        // same day does not show it again.
        GameApi.passed = 5
        open()
        tap("继续闯关")
        idle(1000)
        assertTrue(shown("继续闯关") == null)
        val countDown = activity.findViewById<TextView>(R.id.countDownTv).text
        val energy = activity.findViewById<TextView>(R.id.liveTimeTv).text
        idle(1000)
        assertTrue(countDown != activity.findViewById<TextView>(R.id.countDownTv).text)
        assertTrue(energy != activity.findViewById<TextView>(R.id.liveTimeTv).text)
        open()
        idle(1000)
        assertTrue(shown("继续闯关") == null)
    }
}
