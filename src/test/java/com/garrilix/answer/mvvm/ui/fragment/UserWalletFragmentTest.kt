/*
 * Tests the wallet page, hosted in the generic fragment activity, against the stub server's
 * wallet. It covers the balance and level rules, pull-to-refresh, routing, and the withdraw flows
 * behind each rule's button. open resets the stub wallet before each test and waits for the first
 * balance to appear. reload edits the stub wallet and asks the page to load again. popup finds the
 * popup dialogs added to the activity's content view.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.dialog.EnergyOverDialog
import com.garrilix.answer.mvvm.ui.dialog.LimitedActivityDialog
import com.garrilix.answer.mvvm.ui.dialog.WithdrawAccountDialog
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.stub.StubServer
import com.garrilix.stub.WalletApi
import com.lxj.xpopup.core.BasePopupView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserWalletFragmentTest {
    /**
     * The stub's base URL, kept so absolute URLs built from it can be checked.
     */
    private lateinit var base: String
    private lateinit var controller: ActivityController<BaseReplaceFragmentActivity>
    private lateinit var page: UserWalletFragment
    private val activity get() = controller.get()
    private val views get() = page.mDatabind

    @Before
    fun open() {
        base = StubServer.start()
        System.setProperty("http.server", base)
        WalletApi.reset()
        controller = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java,
            BaseReplaceFragmentActivity.newIntent(UserWalletFragment(), RuntimeEnvironment.getApplication())).setup()
        page = activity.supportFragmentManager.fragments.single() as UserWalletFragment
        // The stub wallet starts at a balance of 1.00, so that text means the first load has
        // arrived.
        waitFor { views.tvMoney.text == "1.00" }
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    /**
     * Up to 500 tries with a 20 ms sleep after each, about 10 s in all, running main-looper tasks
     * before every check.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun reload(change: String, value: Any) {
        // Gson turns the value into a JSON element, so strings and numbers go into the stub's
        // wallet the same way. add replaces an existing member of the same name.
        WalletApi.wallet.add(change, com.google.gson.Gson().toJsonTree(value))
        val before = page.mViewModel.walletResult.value
        // Waits for a result object that is not the same instance as before, so a reply with equal
        // content still counts as a new load.
        page.retry()
        waitFor { page.mViewModel.walletResult.value !== before }
    }

    private fun row(index: Int): View {
        // Measures and lays out the list by hand at 1080×2000, so view holders exist for the rows
        // that are looked up.
        views.rvTaskList.run { measure(0, 0); layout(0, 0, 1080, 2000) }
        return views.rvTaskList.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun tapRule(index: Int) = row(index).findViewById<View>(R.id.stv_status_btn).performClick()

    /**
     * Searches only the direct children of the content frame and returns the first popup of type
     * T, or null.
     */
    private inline fun <reified T : BasePopupView> popup() =
        activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<T>().firstOrNull()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun pageShowsTheLevelRefreshesRoutesAndCloses() {
        assertEquals("新手提现", views.tvLevelTitle.text)
        // Three rules, each shown as amount plus button label: the first two can be withdrawn, and
        // the third sends the user to answer questions.
        assertEquals(listOf("0.10元 去提现", "0.30元 去提现", "5.00元 去答题"),
            (0..2).map { text(row(it), R.id.tv_money) + " " + text(row(it), R.id.stv_status_btn) })

        WalletApi.wallet.addProperty("money", "2.50")
        // The refresh layout's listener is private, so it is read by reflection and called
        // directly, as a swipe would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(views.refreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { views.tvMoney.text == "2.50" }

        views.tvWithdrawDetail.performClick()
        views.tvBtnWithdraw.performClick()
        // Routes are logged under the RouteUtils tag with the target path as the last word, and
        // the two taps must log the detail path and then the withdraw path.
        assertEquals(listOf("/b_walk_feed/NewWithDrawDataActivity", "/b_walk_feed/AtmWithDrawActivity"),
            ShadowLog.getLogsForTag("RouteUtils").map { it.msg.substringAfterLast(' ') })
        views.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun statusOneRuleOpensTheAnswerScreen() {
        // Row 2's button starts the host activity, with the quiz fragment's class name in the
        // fragment extra.
        tapRule(2)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BaseReplaceFragmentActivity::class.java.name, started.component!!.className)
        assertEquals(AnswerIdiomThousandFragment::class.java.name, started.getStringExtra("fragment"))
    }

    @Test
    fun noLivesLeftOffersFreeEnergyThenTheAnswerScreenOpensWithIt() {
        // With no lives, row 2 offers the energy-over popup. Taking free energy shows a toast,
        // closes the popup and reloads the wallet with 5 lives, and the answer screen then shows
        // 5.
        reload("lives", 0)
        tapRule(2)
        popup<EnergyOverDialog>()!!.findViewById<View>(R.id.tv_free_energy).performClick()
        waitFor { ShadowToast.showedToast("免费领能量成功") }
        assertFalse(popup<EnergyOverDialog>()?.isShow ?: false)
        waitFor { page.mViewModel.walletResult.value?.data?.lives == 5 }
        tapRule(2)
        // The started intent is built into an activity by hand and destroyed here, because close
        // only tears down the wallet page's controller.
        val answer = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        waitFor { answer.get().findViewById<TextView>(R.id.liveTv)?.text == "能量:5" }
        answer.destroy()
    }

    @Test
    fun anOpenLimitedActivityIsJoinedFirst() {
        // With bmCgStatus at 1, row 2 first shows the limited-activity popup. Its rules link opens
        // a web view on the stub's rules page, and join closes the popup and starts the quiz
        // activity.
        reload("bmCgStatus", 1)
        tapRule(2)
        val dialog = popup<LimitedActivityDialog>()!!
        dialog.findViewById<View>(R.id.tv_rules).performClick()
        val rules = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, rules.component!!.className)
        assertEquals(base + "media/activity_rules.html", rules.getStringExtra("web_url"))
        dialog.findViewById<View>(R.id.tv_join).performClick()
        waitFor { !dialog.isShow }
        assertEquals(AnswerQYActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withdrawBindsWeChatVerifiesThePhoneWatchesTheVideoPassesTheCaptchaAndPays() {
        // Grants the phone-number permission before the flow that verifies the phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS)
        tapRule(1)
        // Withdrawing 0.30 from 1.00 leaves 0.70. The popup and the new balance arrive separately,
        // so the test waits for both.
        waitFor { popup<WithdrawAccountDialog>() != null && views.tvMoney.text == "0.70" }
        assertTrue(ShadowToast.showedToast("绑定微信成功") && ShadowToast.showedToast("手机号认证成功"))
        assertEquals("0.30元", text(popup<WithdrawAccountDialog>()!!, R.id.tv_money))
        assertEquals("已提现到微信", text(popup<WithdrawAccountDialog>()!!, R.id.tv_account))
        // After paying, row 1's button shows the withdrawn label.
        assertEquals("已提现", text(row(1), R.id.stv_status_btn))
    }

    @Test
    fun tooLittleBalanceStopsAndSmallAmountsBindAlipayOnce() {
        // A balance of 0.05 is below row 0's 0.10, so a toast stops the flow before any popup.
        reload("money", "0.05")
        tapRule(0)
        assertEquals("账户余额不足\n无法提现", ShadowToast.getTextOfLatestToast())

        // With 1.00, the 0.10 rule binds the other payment account and pays, leaving 0.90.
        reload("money", "1.00")
        tapRule(0)
        waitFor { popup<WithdrawAccountDialog>() != null && views.tvMoney.text == "0.90" }
        assertTrue(ShadowToast.showedToast("绑定支付宝成功"))
        assertEquals("已提现到支付宝", text(popup<WithdrawAccountDialog>()!!, R.id.tv_account))

        popup<WithdrawAccountDialog>()!!.dismiss()
        // Sets the first rule's withdraw_status to 2 in the stub so row 0 can be tapped again.
        // With toasts reset, the second payment must not show the bind toast, so binding happens
        // only once.
        WalletApi.wallet["level_withdraw"].asJsonObject["rule_list"].asJsonArray[0].asJsonObject.addProperty("withdraw_status", 2)
        reload("money", "1.00")
        ShadowToast.reset()
        tapRule(0)
        waitFor { popup<WithdrawAccountDialog>() != null && views.tvMoney.text == "0.90" }
        assertFalse(ShadowToast.showedToast("绑定支付宝成功"))
    }
}
