package com.garrilix.answer

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.adapter.AnswerIdiomAdapter
import com.garrilix.answer.mvvm.ui.adapter.AnswerIdiomKeyAdapter
import com.garrilix.answer.mvvm.ui.fragment.AnswerIdiomThousandFragment
import com.garrilix.stub.GameApi
import com.garrilix.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.SpCache
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AnswerIdiomThousandFragmentTest {
    private lateinit var activity: AnswerQYActivity
    private val page get() = activity.supportFragmentManager.fragments[0] as AnswerIdiomThousandFragment
    private val b get() = page.mDatabind
    private val cells get() = b.idiomRecyclerView.adapter as AnswerIdiomAdapter
    private val keys get() = b.answerLLy.adapter as AnswerIdiomKeyAdapter
    private val text get() = cells.data.joinToString("") { it.idiom.orEmpty().ifEmpty { "_" } }

    @Before
    fun start() {
        System.setProperty("http.server", StubServer.start())
        GameApi.reset()
        SpCache.putBoolean("KEY_ANSWER_LOTTERY_FAST_PASS_GUIDE", true)
    }

    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            idle()
            Thread.sleep(5)
        }
        throw AssertionError("never: $what")
    }

    private fun open() {
        activity = Robolectric.buildActivity(AnswerQYActivity::class.java).setup().get()
        waitFor("a level") { cells.data.isNotEmpty() && b.answerLLy.childCount > 0 }
    }

    private fun RecyclerView.tap(position: Int) {
        waitFor("item $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun tapKey(char: Char) = b.answerLLy.tap(keys.data.indexOfFirst { !it.isHide && it.idiom == char.toString() })

    @Test
    fun aLevelIsPlayedCellByCellThenTheNextLoads() {
        open()
        assertEquals("一_一__气_发发扬_大", text)
        assertEquals(6, keys.data.size)
        idle(1000)
        assertEquals("能量:3", (activity.findViewById<View>(R.id.liveTv) as android.widget.TextView).text)
        assertTrue((activity.findViewById<View>(R.id.countDownTv) as android.widget.TextView).text.startsWith("倒计时:"))
        assertEquals(10, b.answerProgress.max)

        b.idiomRecyclerView.tap(3)
        assertTrue(cells.data[3].isSelect && cells.data[4].isSelect && !cells.data[1].isSelect)
        tapKey('意')
        assertEquals("一_一意意气_发发扬_大", text)
        val used = keys.data.first { it.idiom == "意" }
        assertTrue(used.isHide)
        waitFor("the key hidden") { b.answerLLy.findViewHolderForAdapterPosition(keys.data.indexOf(used))?.itemView?.visibility == View.INVISIBLE }

        b.idiomRecyclerView.tap(4)
        assertEquals("一_一__气_发发扬_大", text)
        assertTrue(!used.isHide)

        val answer = "一心一意意气风发发扬光大"
        listOf(1, 3, 6, 10).forEach {
            b.idiomRecyclerView.tap(it)
            tapKey(answer[it])
        }
        waitFor("the next level") { text.startsWith("画蛇") }
        assertEquals(1, GameApi.passed)
    }
}
