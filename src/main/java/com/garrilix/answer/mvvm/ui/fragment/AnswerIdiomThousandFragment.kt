/*
 * Runs a fill-in idiom puzzle screen. The view model loads a question, and applyQuestion spreads
 * it over a grid adapter of cells, a key adapter of answer characters and a level strip. It then
 * starts one repeating one-second CountDownTimer that counts down the time, pause, ad, lottery and
 * energy counters held in the loaded bean itself. Tapping a space cell selects it, and tapping a
 * key writes that key's character into the selected cell and hides the key; checkIdiomComplete
 * then recounts finished idioms and submits once every space is filled. The answer result picks a
 * withdraw dialog, a level red-pack dialog or a plain reload, and reward ads come back as EventBus
 * events that continue, claim the red pack or skip the level. Back presses go through a callback
 * from onAttach that asks the view model first, and guide overlays run one at a time under
 * guideShowing, each remembered in SpCache.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.binioter.guideview.GuideBuilder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.ad.msdk.presenter.AdPresenterHelper
import com.garrilix.ad.msdk.presenter.FullScreenPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.answer.R
import com.garrilix.answer.databinding.FragmentAnswerIdiomThousandBinding
import com.garrilix.answer.dialog.IdiomGuideDialogFragment
import com.garrilix.answer.dialog.RandomRedPackDialogFragment
import com.garrilix.answer.dialog.TxTaskDialogFragment
import com.garrilix.answer.mvvm.ui.adapter.AnswerIdiomAdapter
import com.garrilix.answer.mvvm.ui.adapter.AnswerIdiomKeyAdapter
import com.garrilix.answer.mvvm.ui.adapter.AnswerLevelAdapter
import com.garrilix.answer.mvvm.ui.dialog.AnswerBackDialog
import com.garrilix.answer.mvvm.ui.dialog.AnswerCashPacketDialog
import com.garrilix.answer.mvvm.ui.dialog.AnswerLotteryPdRetainDialog
import com.garrilix.answer.mvvm.ui.dialog.AnswerQYSignInDialog
import com.garrilix.answer.mvvm.ui.dialog.AnswerTxLevelDialog
import com.garrilix.answer.mvvm.viewmodel.AnswerIdiomThousandViewModel
import com.garrilix.common.app.getAppViewModel
import com.garrilix.common.bean.ccy.AnswerKeyBean
import com.garrilix.common.bean.ccy.AnswerResultBean
import com.garrilix.common.bean.ccy.IdiomCharsBean
import com.garrilix.common.bean.ccy.QuestionIdiomBean
import com.garrilix.common.bean.ccy.QuestionsBean
import com.garrilix.common.bean.ccy.RedPackageBean
import com.garrilix.common.bean.qcjb.AnswerBackBean
import com.garrilix.common.bean.qcjb.AnswerSignInBean
import com.garrilix.common.event.AnswerEventCode
import com.garrilix.common.event.UserInfoEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.utils.ClickUtils
import com.garrilix.common.utils.DateUtils
import com.garrilix.common.utils.LuckyPackAnimUtils
import com.garrilix.common.utils.ScreenUtils
import com.garrilix.common.utils.ToastUtils
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.XPopup
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AnswerSoundPlayer
import unnamed.CountDownFormatter
import unnamed.DimenUtils
import unnamed.GuideFactory
import unnamed.GuideFactory2
import unnamed.GuideFactory3
import unnamed.GuideFactory4
import unnamed.GuideFactory5
import unnamed.LogUtils
import unnamed.RemainingTimeFormatter
import unnamed.SpCache
import unnamed.StatusBarAdapter
import unnamed.StatusBarHelper
import unnamed.TrackingHelper

/**
 * Registers with EventBus in onCreate and, in onDestroy, unregisters, cancels the timer and
 * releases the sound player.
 */
class AnswerIdiomThousandFragment :
    BaseVmDbFragment<AnswerIdiomThousandViewModel, FragmentAnswerIdiomThousandBinding>() {

    /**
     * Returns while paused or on a repeat tap within one second. The dialog is built once and kept
     * in txTaskDialog, its callback reloads the question, and it is shown only if not already
     * showing.
     */
    private fun showWithdrawDialog() {
        if (isPageInvalid() || isPaused || !ClickUtils.isValidClick("showWithdrawPack", 1000)) {
            return
        }
        if (txTaskDialog == null) {
            txTaskDialog = TxTaskDialogFragment.newInstance()
        }
        txTaskDialog?.let { dialog ->
            dialog.setCallback {
                loadData()
            }
            if (!dialog.isShowing()) {
                dialog.show(childFragmentManager, "TxTaskDialog", true)
            }
        }
    }

    /**
     * Idioms of the current question, each owning its grids. Set by showIdiomChars, and read for
     * the completion count, the progress fraction and updateIdiomChars.
     */
    private var idiomCharsList: List<IdiomCharsBean>? = null
    /**
     * Overwritten on every key tap, whether or not the tap places a character.
     */
    private var selectedKey: AnswerKeyBean? = null

    // 抽奖动画标识
    private var luckyAnimRunning = false
    private var txTaskDialog: TxTaskDialogFragment? = null
    private var questionBean: QuestionIdiomBean? = null
    /**
     * Set while any guide overlay is up and cleared in that guide's dismiss listener. Every guide
     * method returns early while it is true, so overlays never stack.
     */
    private var guideShowing = false
    private var idiomGuideDialog: IdiomGuideDialogFragment? = null
    /**
     * Created on the first shake and reused for every later one.
     */
    private var scaleAnimation: ScaleAnimation? = null
    /**
     * Registered in initView; any result from a screen launched through it reloads the question.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    // 完成答题的成语数量
    private var completedCount = 0

    // 是否暂停
    private var isPaused = false

    // 红包关闭次数
    private var redPackIndex = 0

    // 快速闯关请求标识
    private var isQuickPassRequesting = false
    /**
     * Non-null once started. startCountDown returns while it is set, so reloading a question never
     * adds a second timer; onDestroy cancels it and sets it back to null.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Created in onAttach. exitPage disables it, so later back presses are no longer intercepted.
     */
    private var backCallback: OnBackPressedCallback? = null
    /**
     * Armed on every tick while the energy refill counts down, and consumed by refreshIfNeeded, so
     * the live data refreshes once per finished refill.
     */
    private var needRefresh = false

    // 红包闯关
    private var randomRedPackDialog: RandomRedPackDialogFragment? = null
    /**
     * True only after a skip-level reward event. It makes the next answer result show the progress
     * toast; checkIdiomComplete clears it before a normal submission.
     */
    private var isLevelJustPassed: Boolean = false

    // 引导点击的答案
    private var currentAnswer = ""

    // 完成答题的成语下标
    private var completedIndexes: MutableList<Int> = ArrayList()

    // 所有格子
    private var gridList: MutableList<IdiomCharsBean.GridsBean> = ArrayList()

    // 答案键数据
    private var answerKeyList: MutableList<AnswerKeyBean> = ArrayList()
    /**
     * Also serves as the fragment-manager tag for the red-pack and how-to dialogs.
     */
    private val fragmentTag = "AnswerIdiomThousandFragment"

    // 幸运包关卡序号
    private var luckyPackIndex = -1

    // 红包样式
    private var redPackType = -1

    // 答案键可点击标识
    private var needKeyRefresh = true
    /**
     * Cleared only by exitPage; after that the back callback no longer reaches the view model or
     * the stay dialog.
     */
    private var canHandleBack = true
    /**
     * Marks that the ad cooldown was running on a recent tick. The first tick that finds the
     * cooldown over resets the ad button and clears this flag, so later idle ticks leave the
     * button alone.
     */
    private var adRewardEnabled = true
    /**
     * The same one-shot reset flag as adRewardEnabled, used for the lottery button's cooldown.
     */
    private var cjAdEnabled = true
    /**
     * Set while the energy refill counts down. After the refill ends, ticks keep handling the
     * acceleration animation until sjjsb_time is spent, then clear this flag so idle ticks do
     * nothing.
     */
    private var lavAnimEnabled = true
    /**
     * The level strip, grid-cell and answer-key adapters are created lazily and attached to their
     * views in initView.
     */
    private val levelAdapter: AnswerLevelAdapter by lazy { AnswerLevelAdapter() }
    private val idiomAdapter: AnswerIdiomAdapter by lazy { AnswerIdiomAdapter() }
    private val keyAdapter: AnswerIdiomKeyAdapter by lazy { AnswerIdiomKeyAdapter() }

    /**
     * Un-hides every answer key and resets the key list. With no keys it does nothing. It runs
     * when a user-info update leaves the life count unchanged.
     */
    private fun refreshKeyAdapter() {
        if (answerKeyList.isEmpty()) return
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                answerKeyList.forEach { it.isHide = false }
            }
            keyAdapter.setList(answerKeyList)
        }
    }

    // 显示签到弹窗
    private fun showSignDialog(list: List<AnswerSignInBean.Result.Daily_gold>) {
        // Needs a live activity. The sign callback passes the chosen type and day to the view
        // model, whose answer comes back through signInResultData.
        if (activity == null) return
        popupBuilder()
            .maxWidth(ScreenUtils.getScreenWidth(context) - DimenUtils.dp(40))
            .asCustom(
                AnswerQYSignInDialog(activity!!, list) { type, day ->
                    mViewModel.signIn(type, day)
                    // 1000答-签到弹窗-签到
                    TrackingHelper.getInstance().track(activity, "signpopup_getting_click")
                }
            ).show()
    }

    /**
     * A remaining fast-pass count of zero or less hides the button. Otherwise the button shows the
     * count and, half a second later, the one-time fast-pass guide is tried. The show event is
     * tracked only when the flag was false, not when it was null or already true.
     */
    private fun showFastPass() {
        val bean = questionBean ?: return
        val cgInfo = bean.cgInfo ?: return
        val currentFastNum = cgInfo.fastNum
        if (currentFastNum <= 0) {
            mViewModel.fastPassEnabled.value = false
            return
        }
        if (mViewModel.fastPassEnabled.value == false && activity != null) {
            // 1000答-答题中快速闯关按钮展示
            TrackingHelper.getInstance().track(activity!!, "1000answer_quicklypass_show")
        }
        mViewModel.fastPassEnabled.value = true
        mViewModel.fastNumText.value = currentFastNum.toString()

        lifecycleScope.launch {
            delay(500)
            showFastPassGuide()
        }
    }

    /**
     * The strip shows only when the list has entries; a null cgInfo or list leaves its visibility
     * as it was.
     */
    private fun updateGkList() {
        val bean = questionBean ?: return
        val cgInfo = bean.cgInfo ?: return
        val gkList = cgInfo.gkList ?: return
        if (gkList.isNotEmpty()) {
            mDatabind.levelRecyclerView.visibility = View.VISIBLE
            levelAdapter.setList(gkList)
        } else {
            mDatabind.levelRecyclerView.visibility = View.GONE
        }
    }

    // 显示提现关卡弹窗
    private fun showTxLevelDialog() {
        // Today's date is stored before any check, so it is recorded even when no dialog follows.
        val today = DateUtils.getCurrentDate()
        SpCache.putString("KEY_SHOW_ANSWER_LEVEL", today)
        val bean = questionBean ?: return
        val cgInfo = bean.cgInfo ?: return
        val gkList = cgInfo.gkList ?: return
        // bcdGkList keeps levels with a withdraw message and completeGkList those with gkStatus 2.
        // The dialog shows the first of the former, given the level number of the first of the
        // latter, and both lists must be non-empty.
        val bcdGkList = gkList.filter { !it.withdraMsg.isNullOrEmpty() }
        val completeGkList = gkList.filter { it.gkStatus == 2 }
        if (bcdGkList.isEmpty() || completeGkList.isEmpty()) return
        bcdGkList[0].currentGk = completeGkList[0].gkNum
        if (activity == null) return
        popupBuilder()
            .maxWidth(ScreenUtils.getScreenWidth(activity))
            .asCustom(AnswerTxLevelDialog(activity!!, bcdGkList[0]) {
                // Dismissing the level dialog goes on to the key guide.
                showKeyGuide()
            }).show()
    }

    // 引导1
    private fun showGuide1() {
        // Guides run as a chain. Guide 1 highlights the sign button when its flag is unset;
        // otherwise control falls to showGuide2 and then to showGuide3. Dismissing a shown guide
        // doesn't start the next one.
        if (guideShowing) return
        if (!isPageInvalid() && !SpCache.getBoolean("KEY_AL_PAGE_GUIDE_1", false)) {
            guideShowing = true
            // The flag is written before the guide displays, so a guide cut short is not offered
            // again.
            SpCache.putBoolean("KEY_AL_PAGE_GUIDE_1", true)
            val builder = GuideBuilder()
            builder.setTargetView(mDatabind.answerSignIv)
            builder.setAlpha(180)
            builder.setHighTargetCorner(DimenUtils.dpToPx(10).toInt())
            builder.setHighTargetPaddingLeft(DimenUtils.dpToPx(9).toInt())
            builder.setHighTargetPaddingRight(DimenUtils.dpToPx(9).toInt())
            builder.setHighTargetPaddingTop(DimenUtils.dpToPx(5).toInt())
            builder.setHighTargetPaddingBottom(DimenUtils.dpToPx(5).toInt())
            builder.setAutoDismiss(true)
            builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {}

                override fun onDismiss() {
                    guideShowing = false
                }
            })
            builder.addComponent(GuideFactory())
            val guide = builder.createGuide()
            guide.show(activity)
            return
        }
        showGuide2()
    }

    // 抽奖面板动画(公式: 关卡+完成数/成语数)
    private fun showLuckyPackAnim() {
        // luckyAnimRunning keeps runs from stacking. checkIdiomComplete resets it before each new
        // animation batch; the end of a run does not reset it.
        if (luckyAnimRunning) return
        luckyAnimRunning = true
        lifecycleScope.launch {
            // The level is read before the delays, so the progress uses the level of the bean
            // present at launch.
            val levelNum = questionBean?.level_rate_start ?: 0
            delay(750)
            if (!isPageInvalid()) {
                LogUtils.d("AnswerIdiomView", "---showLuckyPackAnim---")
                // An invalid page skips the shake and sound, but updateProgress still runs and
                // checks the page again itself.
                shakeView(mDatabind.luckyPackIv)
                AnswerSoundPlayer.play()
            }
            // 更新进度
            delay(100)
            updateProgress(levelNum)
        }
    }

    /**
     * Progress is the level plus the fraction of idioms completed, scaled by 100 to match the bar
     * max set in updateLevelProgress. Example: level 3 with 2 of 4 idioms done gives 3.5, so
     * progress 350 on a bar of level_rate_end × 100. A null or empty idiom list leaves the bar as
     * it was.
     */
    private fun updateProgress(levelNum: Int) {
        if (isPageInvalid()) return
        val list = idiomCharsList
        if (list.isNullOrEmpty()) return
        val levelSuffix = completedCount.toFloat() / list.size
        val progress = levelNum + levelSuffix
        mDatabind.levelProgress.progress = (progress * 100).toInt()
    }

    // 提示暂离弹窗
    private fun showPdRetainDialog() {
        // Opened by back while paused. Neither back nor an outside touch dismisses it. The first
        // callback clears the pause and exits; the second is empty.
        XPopup.Builder(context)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(AnswerLotteryPdRetainDialog(context!!, 1, {
                isPaused = false
                exitPage()
            }, {

            }))
            .show()
    }

    /**
     * The flag and the callback are both turned off before finishing, so back presses during
     * finishing fall through to default handling.
     */
    private fun exitPage() {
        canHandleBack = false
        backCallback?.isEnabled = false
        activity?.finish()
    }

    /**
     * Every grid gets isShowAnim, and only the grid with the matching id is selected. The caller
     * must notify the adapter.
     */
    private fun selectGrid(id: Int) {
        gridList.forEach { item ->
            item.isShowAnim = true
            item.isSelect = item.id == id
        }
    }

    /**
     * Inflates the custom toast layout anew on each call and puts the message in its text view.
     */
    private fun showToast(message: String) {
        val activity = this.activity
        val inflate = LayoutInflater.from(activity).inflate(R.layout.view_toast_tips, null)
        val textView = inflate.findViewById<TextView>(R.id.textView)
        textView.text = message
        ToastUtils.showView(activity, inflate)
    }

    /**
     * Negative bounds, or both bounds zero, turn the lottery entry off. A non-positive end with a
     * positive start changes nothing. Otherwise the entry is enabled unless paused, and the bar
     * runs start × 100 out of end × 100; start 2 and end 5 give 200 of 500.
     */
    private fun updateLevelProgress() {
        val bean = questionBean ?: return
        if (bean.level_rate_start < 0 || bean.level_rate_end < 0) {
            mViewModel.cjEnabledLive.value = false
            return
        }
        if (bean.level_rate_start == 0 && bean.level_rate_end == 0) {
            mViewModel.cjEnabledLive.value = false
            return
        }
        if (bean.level_rate_end <= 0) {
            return
        }
        // 开启抽奖入口
        if (!isPaused) {
            mViewModel.cjEnabledLive.value = true
        }
        mDatabind.levelProgress.max = bean.level_rate_end * 100
        mDatabind.levelProgress.progress = bean.level_rate_start * 100
        // The red pack is offered only when the level range has closed (start equals end) and this
        // question has no red-pack record yet.
        if (bean.level_rate_start != bean.level_rate_end) return
        if (bean.isQuestion_red_record) return
        val questions = bean.questions ?: return
        val questionNum = questions.question_num
        // 每题弹窗显示一次
        val isShow = SpCache.getInt(
            "KEY_ANSWER_LUCK_DIALOG_SHOW_INDEX", 0
        )
        // SpCache keeps the question number the pack was last offered for. It is written before
        // the dialog, so each question offers the pack once; this key is shared with
        // handleAnswerResult.
        if (isShow == questionNum) return
        SpCache.putInt("KEY_ANSWER_LUCK_DIALOG_SHOW_INDEX", questionNum)
        showRandomRedPack(questionNum, levelVideoSwitch = bean.level_video_switch)
    }

    /**
     * A bean without questions counts as a failed load: it shows a warning and a back press that
     * goes through the back callback. Otherwise the steps run in order: top bar, cells, keys,
     * level progress, withdraw check, then the timer, which starts only once.
     */
    private fun applyQuestion(bean: QuestionIdiomBean?) {
        if (bean?.questions == null) {
            ToastUtils.showWarning("获取题目失败！")
            backPress()
            return
        }
        questionBean = bean
        updateTopView()
        showIdiomChars(bean.questions)
        showKeyView(bean.questions)
        // 更新关卡数据
        updateLevelProgress()
        // 显示提现红包弹窗
        checkWithdrawDialog()
        // 展示时间
        startCountDown()
    }

    /**
     * idiomCharsList is assigned even when empty, so later progress and completion checks see the
     * empty list and stop. Grids are gathered on the IO dispatcher and handed to the adapter back
     * on the main thread.
     */
    private fun showIdiomChars(questions: QuestionsBean) {
        val list = questions.idiom
        idiomCharsList = list
        if (list.isNullOrEmpty()) return
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // 收集所有格子
                gridList.clear()
                idiomCharsList?.forEach { item ->
                    gridList.addAll(item.grids)
                }
            }
            idiomAdapter.setList(gridList)
        }
    }

    /**
     * With Long.MAX_VALUE the timer ticks for the page's lifetime and onFinish is empty. Each tick
     * counts one second off counters inside the loaded bean, so a newly loaded bean supplies fresh
     * counters to the same timer.
     */
    private fun startCountDown() {
        if (countDownTimer != null) return
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isPageInvalid()) return
                val bean = questionBean ?: return
                val cgInfo = bean.cgInfo
                if (cgInfo != null) {
                    // 总答题时间消耗完,则退出答题
                    if (cgInfo.remainingTime > 0) {
                        // Example: remainingTime 3 is shown and cut to 2, 1 and 0 over three
                        // ticks; the fourth tick sees 0, moves it below zero and finishes the
                        // session.
                        mViewModel.countDownText.value = "倒计时:${
                            RemainingTimeFormatter.format(cgInfo.remainingTime)
                        }"
                        cgInfo.remainingTime -= 1
                    } else if (cgInfo.remainingTime == 0) {
                        // Once: the time then stays below zero, so leaving is asked a single time.
                        cgInfo.remainingTime -= 1
                        onAnswerFinished()
                    }
                    // 暂离倒计时
                    if (cgInfo.partTime > 0) {
                        // While partTime is positive the page is paused: the back callback is
                        // enabled, the pause bar shows partTime of partTimeMax, and the lottery
                        // entry is hidden. The first tick with no pause time left calls endPause.
                        isPaused = true
                        backCallback?.isEnabled = true
                        mViewModel.partTimeVisible.value = true
                        mViewModel.cjEnabledLive.value = false
                        mDatabind.partTimeProgress.max = cgInfo.partTimeMax
                        mDatabind.partTimeProgress.progress = cgInfo.partTime
                        cgInfo.partTime -= 1
                    } else {
                        endPause()
                    }

                    // 激励广告冷却
                    cgInfo.adReward?.let { rewardInfo ->
                        if (rewardInfo.cgLookSkipDayNum > 0 && rewardInfo.cgLookSkipCd > 0) {
                            // While day uses remain and the cooldown is positive, the ad button is
                            // disabled and shows the cooldown. Example: cgLookSkipCd 3 keeps it
                            // disabled for three ticks; the fourth enables it if uses remain and
                            // clears the text, once.
                            adRewardEnabled = true
                            mDatabind.adButton.isEnabled = false
                            mViewModel.adCdText.value = CountDownFormatter.format(rewardInfo.cgLookSkipCd)
                            rewardInfo.cgLookSkipCd -= 1
                        } else if (adRewardEnabled) {
                            adRewardEnabled = false
                            mDatabind.adButton.isEnabled = rewardInfo.cgLookSkipDayNum > 0
                            mViewModel.adCdText.value = ""
                        }
                    }
                    // 抽奖CD
                    if (cgInfo.cj_surplus_count > 0 && cgInfo.cj_cd_time > 0) {
                        // The same cooldown pattern for the lottery button, driven by
                        // cj_surplus_count and cj_cd_time.
                        cjAdEnabled = true
                        mDatabind.cjButton.isEnabled = false
                        mViewModel.cjCdText.value = CountDownFormatter.format(cgInfo.cj_cd_time)
                        cgInfo.cj_cd_time -= 1
                    } else if (cjAdEnabled) {
                        cjAdEnabled = false
                        mDatabind.cjButton.isEnabled = cgInfo.cj_surplus_count > 0
                        mViewModel.cjCdText.value = ""
                    }

                    // Fewer than 20 remaining draws shows the exact count; 20 or more shows a
                    // fixed label instead.
                    if (cgInfo.cj_surplus_count > 0) {
                        if (cgInfo.cj_surplus_count < 20) {
                            mViewModel.cjCountText.value = "剩余${cgInfo.cj_surplus_count}次"
                        } else {
                            mViewModel.cjCountText.value = "能量拿不停"
                        }
                    } else {
                        mViewModel.cjCountText.value = "次数已用完"
                    }
                }
                // 能量值
                if (bean.live == null || bean.cgInfo == null) return
                // While next_live_time is positive, the refill countdown shows and needRefresh is
                // armed. With sjjsb_time positive, the refill drops two seconds per tick, and
                // ticks where sjjsb_time is a multiple of 8 show a label instead of the time;
                // sjjsb_time 16 shows it at 16 and 8.
                if (bean.live.next_live_time > 0) {
                    lavAnimEnabled = true
                    needRefresh = true
                    if (mDatabind.lavTimeAcceleration.visibility == View.VISIBLE) {
                        mDatabind.lavTimeAcceleration.pauseAnimation()
                        mDatabind.lavTimeAcceleration.gone()
                    }
                    mViewModel.lavVisible.value = true

                    if (bean.cgInfo.sjjsb_time > 0) {
                        if (bean.cgInfo.sjjsb_time % 8 == 0) {
                            mViewModel.liveTimeText.value = "加速中"
                        } else {
                            mViewModel.liveTimeText.value = CountDownFormatter.format(bean.live.next_live_time)
                        }
                        bean.live.next_live_time -= 2
                        bean.cgInfo.sjjsb_time -= 1
                    } else {
                        mViewModel.liveTimeText.value = CountDownFormatter.format(bean.live.next_live_time)
                        bean.live.next_live_time -= 1
                    }
                } else {
                    // After the refill reaches zero, this runs only while lavAnimEnabled is set.
                    // Leftover sjjsb_time plays the acceleration animation until spent; then the
                    // animation is hidden and the flag cleared. Each such tick hides the countdown
                    // and calls refreshIfNeeded, which refreshes only the first time.
                    if (lavAnimEnabled) {
                        if (bean.cgInfo.sjjsb_time > 0) {
                            lavAnimEnabled = true
                            if (!mDatabind.lavTimeAcceleration.isAnimating) {
                                // 播放动画
                                mDatabind.lavTimeAcceleration.playAnimation()
                                mDatabind.lavTimeAcceleration.visible()
                            }
                            bean.cgInfo.sjjsb_time -= 1
                        } else {
                            // 隐藏动画
                            if (mDatabind.lavTimeAcceleration.visibility == View.VISIBLE) {
                                mDatabind.lavTimeAcceleration.pauseAnimation()
                                mDatabind.lavTimeAcceleration.gone()
                            }
                            lavAnimEnabled = false
                        }
                        mViewModel.lavVisible.value = false
                        refreshIfNeeded()
                    }
                }
            }

            override fun onFinish() {}
        }.start()
    }

    /**
     * Shown once, with its flag written before display. Dismissing it simulates a tap on the
     * fast-pass button.
     */
    private fun showFastPassGuide() {
        if (guideShowing) return
        if (isPageInvalid()) return
        val isGuide = SpCache.getBoolean("KEY_ANSWER_LOTTERY_FAST_PASS_GUIDE", false)
        if (isGuide) return
        guideShowing = true
        SpCache.putBoolean("KEY_ANSWER_LOTTERY_FAST_PASS_GUIDE", true)
        val builder = GuideBuilder()
        builder.setTargetView(mDatabind.fastPassButton)
        builder.setAlpha(180)
        builder.setHighTargetCorner(DimenUtils.dpToPx(15).toInt())
        builder.setHighTargetPaddingLeft(DimenUtils.dpToPx(12).toInt())
        builder.setHighTargetPaddingRight(DimenUtils.dpToPx(9).toInt())
        builder.setHighTargetPaddingTop(DimenUtils.dpToPx(8).toInt())
        builder.setHighTargetPaddingBottom(DimenUtils.dpToPx(8).toInt())
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {}
            override fun onDismiss() {
                mDatabind.fastPassButton.performClick()
                guideShowing = false
            }
        })
        builder.addComponent(GuideFactory5())
        val guide = builder.createGuide()
        guide.show(activity)
    }

    /**
     * Offers the withdraw dialog when the withdraw range has closed at a positive value. It does
     * so once per distinct end value, which SpCache keeps under the key handleAnswerResult also
     * uses.
     */
    private fun checkWithdrawDialog() {
        val bean = questionBean ?: return
        if (bean.withdraw_rate_start != bean.withdraw_rate_end) return
        if (bean.withdraw_rate_end <= 0) return

        val isShow = SpCache.getInt("KEY_ANSWER_TX_DIALOG_SHOW_INDEX", 0)
        if (isShow != bean.withdraw_rate_end) {
            SpCache.putInt("KEY_ANSWER_TX_DIALOG_SHOW_INDEX", bean.withdraw_rate_end)
            showWithdrawDialog()
        }
    }

    // 引导2
    private fun showGuide2() {
        // Guide 2 highlights the ad button only if it was never shown and ad skips remain today;
        // every other case passes to showGuide3. The skip-day text hides while the overlay is up.
        if (guideShowing) return
        if (isPageInvalid()) {
            showGuide3()
            return
        }
        val isGuide = SpCache.getBoolean("KEY_AL_PAGE_GUIDE_2", false)
        val num = if (isGuide) 0 else questionBean?.cgInfo?.adReward?.cgLookSkipDayNum ?: 0
        if (!isGuide && num > 0) {
            guideShowing = true
            SpCache.putBoolean("KEY_AL_PAGE_GUIDE_2", true)
            val builder = GuideBuilder()
            builder.setTargetView(mDatabind.adButton)
            builder.setAlpha(180)
            builder.setHighTargetCorner(DimenUtils.dpToPx(10).toInt())
            builder.setHighTargetPaddingLeft(DimenUtils.dpToPx(9).toInt())
            builder.setHighTargetPaddingRight(DimenUtils.dpToPx(9).toInt())
            builder.setHighTargetPaddingTop(DimenUtils.dpToPx(3).toInt())
            builder.setHighTargetPaddingBottom(DimenUtils.dpToPx(3).toInt())
            builder.setAutoDismiss(true)
            builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {
                    mDatabind.skipDayText.visibility = View.INVISIBLE
                }

                override fun onDismiss() {
                    guideShowing = false
                    mDatabind.skipDayText.visibility = View.VISIBLE
                }
            })
            builder.addComponent(GuideFactory4())
            val guide = builder.createGuide()
            guide.show(activity)
        } else {
            showGuide3()
        }
    }

    // 引导3
    private fun showGuide3() {
        // The last guide in the chain highlights the lottery button and hides its tip text while
        // shown.
        if (guideShowing) return
        if (isPageInvalid()) return
        if (SpCache.getBoolean("KEY_AL_PAGE_GUIDE_3", false)) return
        guideShowing = true
        SpCache.putBoolean("KEY_AL_PAGE_GUIDE_3", true)
        val builder = GuideBuilder()
        builder.setTargetView(mDatabind.cjButton)
        builder.setAlpha(180)
        builder.setHighTargetCorner(DimenUtils.dpToPx(10).toInt())
        builder.setHighTargetPaddingLeft(DimenUtils.dpToPx(8).toInt())
        builder.setHighTargetPaddingRight(DimenUtils.dpToPx(8).toInt())
        builder.setHighTargetPaddingTop(DimenUtils.dpToPx(3).toInt())
        builder.setHighTargetPaddingBottom(DimenUtils.dpToPx(3).toInt())
        builder.setAutoDismiss(true)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
                mDatabind.cjTipText.visibility = View.INVISIBLE
            }

            override fun onDismiss() {
                guideShowing = false
                mDatabind.cjTipText.visibility = View.VISIBLE
            }
        })
        builder.addComponent(GuideFactory3())
        val guide = builder.createGuide()
        guide.show(activity)
    }

    // 答案键引导
    fun showKeyGuide() {
        // While DateUtils.isOverDays(52) is false, this opens the withdraw-level dialog instead of
        // the key guide.
        if (!DateUtils.isOverDays(52)) {
            showTxLevelDialog()
            return
        }
        if (!SpCache.getBoolean("KEY_ANSWER_GUIDE_2", false) && !isPageInvalid()
            && mDatabind.answerLLy.childCount > 0
        ) {
            // The loop looks for the key whose text equals currentAnswer. A match at index 0 with
            // three or more keys is swapped with index 2, or with index 1 when there are two, and
            // the guide targets that position. Any other match is targeted where it is, and a
            // later match replaces an earlier one.
            var view: View? = null
            var target: View? = null
            val childCount = mDatabind.answerLLy.childCount
            for (i in 0 until childCount) {
                if (i < mDatabind.answerLLy.childCount) {
                    val childAt = mDatabind.answerLLy.getChildAt(i)
                    val keyTv = childAt.findViewById<TextView>(R.id.idiomKeyTv)
                    if (keyTv != null && TextUtils.equals(currentAnswer, keyTv.text)) {
                        if (i == 0 && mDatabind.answerLLy.childCount > 2) {
                            Collections.swap(answerKeyList, 0, 2)
                            keyAdapter.setList(answerKeyList)
                            val child = mDatabind.answerLLy.getChildAt(2)
                            target = child
                            view = child.findViewById(R.id.idiomKeyTv)
                            break
                        }
                        if (i == 0 && mDatabind.answerLLy.childCount > 1) {
                            Collections.swap(answerKeyList, 0, 1)
                            keyAdapter.setList(answerKeyList)
                            val child = mDatabind.answerLLy.getChildAt(1)
                            target = child
                            view = child.findViewById(R.id.idiomKeyTv)
                            break
                        }
                        target = childAt
                        view = keyTv
                    }
                }
            }
            // Unlike the other guides, this one writes its flag only on dismissal. Dismissal then
            // performs a click on the highlighted key item.
            val guideTarget = target
            if (!guideShowing && guideTarget != null && view != null) {
                guideShowing = true
                val builder = GuideBuilder()
                builder.setTargetView(view)
                builder.setAlpha(180)
                builder.setHighTargetCorner(DimenUtils.dpToPxInt(10f))
                builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                    override fun onShown() {}

                    override fun onDismiss() {
                        guideShowing = false
                        SpCache.putBoolean("KEY_ANSWER_GUIDE_2", true)
                        guideTarget.performClick()
                    }
                })
                builder.addComponent(GuideFactory2())
                val guide = builder.createGuide()
                guide.show(activity)
            }
        }
    }

    /**
     * Revealed on a failed load; the next successful question hides it again.
     */
    private fun showLoadErrorView() {
        mDatabind.emptyView.visibility = View.VISIBLE
    }

    /**
     * Zero or missing lives start the guide chain. The sign icon is hidden while paused. Otherwise
     * isSign -1 hides it, 0 shows the unsigned icon, and any other value shows the signed one.
     */
    private fun updateTopView() {
        val live = questionBean?.live?.lives ?: 0
        mViewModel.liveText.value = live.toString()
        // 引导1
        if ((questionBean?.live?.lives ?: 0) <= 0) {
            showGuide1()
        }
        mDatabind.skipDayText.text = "${
            questionBean?.cgInfo?.adReward?.cgLookSkipDayNum
        }"
        questionBean?.cgInfo?.let { cgInfo ->
            if (isPaused) {
                mDatabind.answerSignIv.gone()
            } else {
                when (cgInfo.isSign) {
                    -1 -> {
                        mDatabind.answerSignIv.gone()
                        mDatabind.answerSignIv.setImageResource(R.mipmap.icon_answer_sign)
                    }
                    0 -> {
                        mDatabind.answerSignIv.visible()
                        mDatabind.answerSignIv.setImageResource(R.mipmap.icon_answer_sign)
                    }
                    else -> {
                        mDatabind.answerSignIv.visible()
                        mDatabind.answerSignIv.setImageResource(R.mipmap.icon_answer_signed)
                    }
                }
            }
        }
        // 更新关卡UI
        updateGkList()

        // 更新赚钱进度
        questionBean?.cgInfo?.let { cgInfo ->
            mViewModel.txDesText.value = getString(
                R.string.answer_tx_des,
                cgInfo.distanceGk,
                cgInfo.cashMoney
            )
            // The earning bar shows passed levels out of passed plus remaining; cgNum 7 and
            // distanceGk 3 give 7 of 10. When no levels remain, the session ends.
            mDatabind.answerProgress.max = cgInfo.distanceGk + cgInfo.cgNum
            mDatabind.answerProgress.progress = cgInfo.cgNum
            if (cgInfo.distanceGk == 0) {
                onAnswerFinished()
            }
        }
        showFastPass()
    }

    /**
     * Every reload goes through the view model, and its result arrives through questionData or
     * questionFailData.
     */
    private fun loadData() {
        mViewModel.loadData()
    }

    /**
     * Runs after each key placement and after a fast pass. It recounts the idioms whose grids all
     * hold a character, animates them, and, if every space cell is filled, waits half a second and
     * submits with status 0.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun checkIdiomComplete() {
        lifecycleScope.launch {
            // Resetting first means completions are recounted from scratch rather than added
            // again.
            completedCount = 0
            completedIndexes.clear()
            // 计算完成的成语
            withContext(Dispatchers.IO) {
                idiomCharsList?.forEachIndexed { index, idiomCharsBean ->
                    if (idiomCharsBean.grids.all { !TextUtils.isEmpty(it.idiom) }) {
                        completedIndexes.add(index)
                        completedCount++
                    }
                }
            }
            // The async block answers whether every space cell is filled; a grid with no space
            // cells counts as filled. Any completed idiom triggers the animation on the main
            // thread first.
            val result = async(Dispatchers.IO) {
                val allFilled = gridList.filter { it.isSpace }.all { !TextUtils.isEmpty(it.idiom) }
                if (completedIndexes.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        // Clearing luckyAnimRunning lets this batch start a new panel animation.
                        luckyAnimRunning = false
                        playCompleteAnim()
                    }
                }
                allFilled
            }
            // 等待计算完成
            if (!result.await()) return@launch
            delay(500)
            if (!isPageInvalid()) {
                // A normal fill submits with status 0 and no progress toast; the skip-level event
                // submits status 1.
                isLevelJustPassed = false
                submitCompleteIdiom(0)
            }
        }
    }

    /**
     * Builds one key per character of answer_str; an empty string keeps the previous keys. Setting
     * the list and the key guide are posted to the key layout's queue, and needKeyRefresh is reset
     * so keys accept taps again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showKeyView(item: QuestionsBean) {
        // 答案字符串
        val answerStr = item.answer_str
        if (answerStr.isNullOrEmpty()) return
        needKeyRefresh = true
        // 重置
        answerKeyList.clear()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                answerStr.forEach { answerKeyList.add(AnswerKeyBean(it)) }
            }
            mDatabind.answerLLy.post {
                keyAdapter.setList(answerKeyList)
                showKeyGuide()
            }
        }
    }

    /**
     * Acts only when paused, so the many ticks with no pause time left do nothing here.
     */
    private fun endPause() {
        if (isPaused) {
            isPaused = false
            mViewModel.partTimeVisible.value = false
            mViewModel.cjEnabledLive.value = true
        }
    }

    /**
     * Both this and showRedPack check the page before the cash-packet dialog opens; that dialog's
     * callback reloads the question.
     */
    private fun handleRedPackShow(bean: RedPackageBean, fromVideo: Boolean) {
        if (isPageInvalid()) return
        showRedPack(bean)
    }

    private fun showRedPack(bean: RedPackageBean) {
        if (isPageInvalid()) return
        showCashPacketDialog(bean)
    }

    private fun showCashPacketDialog(bean: RedPackageBean) {
        if (activity == null) return
        popupBuilder()
            .maxWidth(ScreenUtils.getScreenWidth(context) - DimenUtils.dp(40))
            .asCustom(AnswerCashPacketDialog(activity!!, bean) {
                loadData()
            }).show()
    }

    // 显示答题返回弹窗
    private fun showAnswerBackDialog(outres: AnswerBackBean.Outres) {
        // Maps the dialog's action: finish exits, ksp starts an ad skip, qqd opens sign-in, qcj
        // opens the lottery, and txw requests a withdraw for the tip's date. Any other value does
        // nothing.
        if (activity == null) return
        popupBuilder()
            .maxWidth(ScreenUtils.getScreenWidth(context) - DimenUtils.dp(40))
            .asCustom(AnswerBackDialog(activity!!, outres) {
                when (it) {
                    "finish" -> {
                        exitPage()
                    }
                    "ksp" -> {
                        onAdPass()
                    }
                    "qqd" -> {
                        onSignClick()
                    }
                    "qcj" -> {
                        onLotteryClick()
                    }
                    "txw" -> {
                        showTxWithdraw(outres.tip_obj.date)
                    }
                    else -> {}
                }
            }).show()
    }

    private fun showTxWithdraw(date: String) {
        mViewModel.requestWithdraw(date)
    }

    /**
     * Animates from each completed idiom's row to the lucky-pack panel, 80 ms apart, only while
     * the lottery entry is not off. It iterates a copy because checkIdiomComplete clears the list
     * on its next run. Positions without a view holder are skipped, and errors are only printed.
     */
    private fun playCompleteAnim() {
        if (completedIndexes.isEmpty()) return
        if (isPageInvalid()) return
        if (mViewModel.cjEnabledLive.value == false) return
        lifecycleScope.launch {
            completedIndexes.toList().forEach { index ->
                try {
                    val holder = mDatabind.idiomRecyclerView.findViewHolderForAdapterPosition(index)
                            as BaseViewHolder?
                    holder?.let { baseVh ->
                        val imageView = baseVh.getView<ImageView>(R.id.animIv)
                        LuckyPackAnimUtils.show(
                            imageView,
                            mDatabind.luckyPackIv,
                            activity,
                            mDatabind.animContainer,
                            1
                        )
                        showLuckyPackAnim()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                delay(80)
            }
        }
    }

    /**
     * Each ad comes from its presenter's per-activity instance; with no activity no ad is shown.
     */
    private fun showFullScreenAd() {
        val act = activity ?: return
        val presenter = FullScreenPresenter.holder.getInstance(act)
        presenter.showAd(1015, null, act)
    }

    private fun showInterFullAd() {
        val act = activity ?: return
        val presenter = InterFullSinglePresenter.holder.getInstance(act)
        presenter.showAd(1004, act)
    }

    /**
     * Shows the app-wide loading state, then presses back, which the back callback routes to the
     * view model before the page leaves.
     */
    private fun onAnswerFinished() {
        val appViewModel = getAppViewModel()
        appViewModel.showLoading.value = true
        backPress()
    }

    // 闯关红包弹窗
    private fun showRandomRedPack(redPackCount: Int, levelVideoSwitch: Int) {
        // Skipped while paused. The index and type are stored in fields because the listener is
        // attached only when the dialog is first built and reads them from there.
        if (isPageInvalid()) return
        if (isPaused) return
        luckyPackIndex = redPackCount
        redPackType = levelVideoSwitch
        if (randomRedPackDialog == null) {
            randomRedPackDialog = RandomRedPackDialogFragment.newInstance()
            randomRedPackDialog?.setListener(object : RandomRedPackDialogFragment.Listener {
                override fun onClose() {
                    luckyPackIndex = -1
                    loadData()
                    // 1000答-闯关红包-关闭按钮点击
                    TrackingHelper.getInstance().track(activity, "1000answer_closeredbag_click")
                    // 记录关闭
                    redPackIndex += 1
                    // Closes alternate ads: the first close after an open or reset shows a
                    // full-screen ad, and the second shows an interstitial and resets the count.
                    // The sequence runs full-screen, interstitial, full-screen, and so on.
                    if (redPackIndex == 1) {
                        showFullScreenAd()
                    } else {
                        showInterFullAd()
                        redPackIndex = 0
                    }
                }

                override fun onOpen() {
                    redPackIndex = 0
                    // Type 1 shows a reward ad with the red-pack code, and onContinueEvent claims
                    // the pack when an event with that code arrives. Any other type claims it at
                    // once.
                    if (redPackType == 1) {
                        reportAnswer(AnswerEventCode.REWARD_RED_PACK)
                    } else {
                        updateLuckyPackIndex()
                    }
                    // 1000答-闯关红包-开启按钮点击
                    TrackingHelper.getInstance().track(activity, "1000answer_openredbag_click")
                }
            })
        }
        randomRedPackDialog?.let { dialog ->
            if (!dialog.isShowing()) {
                dialog.show(childFragmentManager, fragmentTag, "闯关红包", levelVideoSwitch == 1)
            }
        }
    }

    /**
     * Goes through the activity's back handling, so the callback from onAttach intercepts it while
     * enabled. Exceptions are printed.
     */
    fun backPress() {
        try {
            activity?.onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * needRefresh is cleared before the refresh, so repeated idle ticks call refreshLive once.
     */
    private fun refreshIfNeeded() {
        if (needRefresh) {
            needRefresh = false
            mViewModel.refreshLive()
        }
    }

    /**
     * Sets the ad type to the given event code and shows it with no listener; onContinueEvent
     * handles the same codes.
     */
    private fun reportAnswer(key: Int) {
        val presenter = AdPresenterHelper.get(activity) ?: return
        presenter.setAdType(key, "", "")
        presenter.setListener(null)
        presenter.show(5000, activity)
    }

    /**
     * -1 means no pending red pack. Resetting after the submit claims each pack once, even if both
     * the open button and a reward event arrive.
     */
    private fun updateLuckyPackIndex() {
        if (luckyPackIndex != -1) {
            mViewModel.submitLuckyPack(luckyPackIndex.toString())
            luckyPackIndex = -1
        }
    }

    /**
     * Tapping an empty space selects it. Tapping a filled space also returns one matching hidden
     * key, clears the cell and copies the change into idiomCharsList. Completed or non-space cells
     * ignore taps.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setupAdapterListeners() {
        // 格子
        idiomAdapter.setOnItemClickListener { adapter, _, position ->
            AnswerSoundPlayer.stop()
            val item = idiomAdapter.data[position]
            if (!item.isComplete && item.isSpace) {
                if (TextUtils.isEmpty(item.idiom)) {
                    selectGrid(item.id)
                    adapter.notifyDataSetChanged()
                } else {
                    // 取消答案
                    selectGrid(item.id)
                    // Only the first hidden key with the same character comes back, so repeated
                    // characters return one key per cleared cell.
                    answerKeyList.firstOrNull { it.isHide && it.idiom == item.idiom }?.isHide = false
                    item.idiom = ""
                    adapter.notifyDataSetChanged()
                    updateIdiomChars(item)
                    if (answerKeyList.isNotEmpty()) {
                        lifecycleScope.launch {
                            keyAdapter.setList(answerKeyList)
                        }
                    }
                }
            }
        }
        // 答案键
        keyAdapter.setOnItemClickListener { _, _, position ->
            AnswerSoundPlayer.stop()
            selectedKey = keyAdapter.data[position]
            // needKeyRefresh blocks another key tap until the launched block finishes. A hidden
            // key or an empty grid makes the tap do nothing.
            if (gridList.isNotEmpty() && needKeyRefresh) {
                val key = selectedKey
                if (key != null && !key.isHide) {
                    needKeyRefresh = false
                    lifecycleScope.launch {
                        // The first selected, open space cell takes the key. With no cell
                        // selected, the key stays visible and nothing changes.
                        val grid = gridList.firstOrNull { it.isSelect && it.isSpace && !it.isComplete }
                        if (grid != null) {
                            // A filled cell gives its key back, as clearing it does.
                            answerKeyList.firstOrNull { it.isHide && it.idiom == grid.idiom }?.isHide = false
                            grid.idiom = key.idiom
                            key.isHide = true
                            updateIdiomChars(grid)
                            idiomAdapter.notifyDataSetChanged()
                            keyAdapter.notifyDataSetChanged()
                            checkIdiomComplete()
                        }
                        needKeyRefresh = true
                    }
                }
            }
        }
    }

    /**
     * Copies the character to every grid in idiomCharsList with the same id, so each idiom
     * containing that cell sees it; checkIdiomComplete reads these grids.
     */
    private fun updateIdiomChars(item: IdiomCharsBean.GridsBean) {
        val list = idiomCharsList
        if (list.isNullOrEmpty()) return
        list.forEach { idiomChars ->
            val grids = idiomChars.grids
            grids.forEach { grid ->
                if (grid.id == item.id) {
                    grid.idiom = item.idiom
                }
            }
        }
    }

    /**
     * Each observer is bound to this fragment's lifecycle and turns a view-model result into page
     * updates.
     */
    override fun createObserver() {
        mViewModel.exitData.observe(this) {
            exitPage()
        }
        // 答题退出数据
        mViewModel.backData.observe(this) { result ->
            if (result != null && result.outres.is_show == 1) {
                // Only is_show 1 opens the back dialog; any other value or a null result exits at
                // once.
                showAnswerBackDialog(result.outres)
            } else {
                exitPage()
            }
        }
        // A new question hides the error view and ends pull-to-refresh before it is applied.
        mViewModel.questionData.observe(this) { result ->
            mDatabind.emptyView.visibility = View.GONE
            mDatabind.refreshLayout.finishRefresh()
            applyQuestion(result)
        }
        mViewModel.questionFailData.observe(this) {
            mDatabind.refreshLayout.finishRefresh()
            showLoadErrorView()
        }
        // 增加能量值后触发
        mViewModel.liveAddData.observe(this) {
            // Shows the toast and redraws the key list.
            ToastUtils.showToast("增加能量值成功!")
            lifecycleScope.launch {
                keyAdapter.setList(answerKeyList)
            }
            // The interstitial after an energy gain shows only while DateUtils.isOverDays(7) is
            // false, and the current date is stored each time.
            if (!DateUtils.isOverDays(7)) {
                // 插全屏
                showInterFullAd()
                SpCache.putString("KEY_CP_AD_LIFE", DateUtils.getCurrentDate())
            }
        }
        mViewModel.liveAddFailData.observe(this) {
            ToastUtils.showToast(it.errMsg)
        }
        mViewModel.redPackData.observe(this) { result ->
            handleRedPackShow(result, false)
        }
        mViewModel.redPackFailData.observe(this) {
            ToastUtils.showToast(it.errMsg)
        }
        mViewModel.userInfoData.observe(this) { result ->
            if (result == null) return@observe
            val questionLive = questionBean?.live
            if (questionLive == null) return@observe
            // distLive is old lives minus new; 3 then 2 gives 1. The new lives and refill time go
            // into questionBean before the top bar redraws, and only an unchanged count (0)
            // un-hides all keys.
            val distLive = questionLive.lives - result.live.lives

            questionLive.lives = result.live.lives
            questionLive.next_live_time = result.live.next_live_time
            updateTopView()
            if (distLive == 0) {
                refreshKeyAdapter()
            }
        }
        mViewModel.answerResultData.observe(this) { result ->
            mViewModel.refreshAnswer()
            // The progress toast appears only after a skip-level reward; distanceGk 10 and
            // question_num 4 read as 6 levels to go.
            if (isLevelJustPassed) {
                val bean = questionBean
                if (bean != null && bean.cgInfo != null && bean.questions != null) {
                    val message = "恭喜闯关进度+${bean.cgInfo.adReward?.gqNum}\n再过${
                        bean.cgInfo.distanceGk - bean.questions.question_num
                    }关即得${bean.cgInfo.cashMoney}元"
                    showToast(message)
                }
            }
            handleAnswerResult(result)
        }
        // 快速闯关成功
        mViewModel.quickPassData.observe(this) {
            // A successful fast pass spends one use, redraws the button and reopens requests. Keys
            // are redrawn and completion checked only when currentAnswer is set.
            if (isPageInvalid()) return@observe
            questionBean?.cgInfo?.let { cgInfo ->
                cgInfo.fastNum = cgInfo.fastNum - 1
                showFastPass()
            }
            isQuickPassRequesting = false
            if (answerKeyList.isNotEmpty() && currentAnswer.isNotEmpty()) {
                lifecycleScope.launch {
                    keyAdapter.setList(answerKeyList)
                    checkIdiomComplete()
                }
            }
        }
        mViewModel.quickPassFailData.observe(this) {
            // A failed request also reopens fast pass, so the button never stays locked.
            isQuickPassRequesting = false
            ToastHelper.showToast(it.errMsg)
        }
        // 签到弹窗
        mViewModel.signInInfoData.observe(this) { result ->
            if (isPageInvalid() || result == null) return@observe
            // A finished sign-in round opens no dialog.
            if (result.signed_finish == true) return@observe
            showSignDialog(result.daily_gold)
        }
        // 签到
        mViewModel.signInResultData.observe(this) { result ->
            if (isPageInvalid() || result == null) {
                ToastHelper.showToast("签到失败！")
                return@observe
            }
            loadData()
            showToast("恭喜获得能量+${result.gold}")
        }
        mViewModel.dailyTaskData.observe(this) { result ->
            if (isPageInvalid() || result == null) return@observe
            // 达标并且没有提现过
            val finishNum = result.cgrwtx?.finish_num ?: 0
            // The toast shows when the finished count equals the needed count and no withdraw has
            // been made; a zero count never qualifies.
            val isTx = result.cgrwtx?.is_tx == true
            if (finishNum > 0 && finishNum == (result.cgrwtx?.need_num ?: 0)
                && !isTx
            ) {
                ToastHelper.showToast("恭喜完成提现任务！\n返回首页可领取提现奖励", false)
            }
        }
    }

    /**
     * A finished challenge ends the session. Otherwise the withdraw dialog may open once per stage
     * end and the red pack once per question, neither while paused. If neither opens, the question
     * reloads.
     */
    private fun handleAnswerResult(result: AnswerResultBean) {
        if (isPageInvalid()) return
        if (result.isFinishCg) {
            onAnswerFinished()
            return
        }
        var shown = false
        // 提现
        if (result.withdraw_rate_start == result.withdraw_rate_end
            && result.withdraw_rate_end > 0 && !isPaused
        ) {
            // This shares its SpCache key with checkIdiomComplete's caller chain through
            // checkWithdrawDialog, so a stage offered on load is not offered again here.
            val isShowMoney = SpCache.getInt(
                "KEY_ANSWER_TX_DIALOG_SHOW_INDEX", 0
            )
            // 每一阶段提现一次
            if (isShowMoney != result.withdraw_rate_end) {
                SpCache.putInt(
                    "KEY_ANSWER_TX_DIALOG_SHOW_INDEX", result.withdraw_rate_end
                )
                showWithdrawDialog()
                shown = true
            }
        }
        // 红包
        if (result.level_rate_start == result.level_rate_end && !result.isQuestion_red_record
            && result.level_rate_end > 0 && !isPaused
        ) {
            val questions = questionBean?.questions
            if (questions != null) {
                val questionNum = questions.question_num
                val isShow = SpCache.getInt(
                    "KEY_ANSWER_LUCK_DIALOG_SHOW_INDEX", 0
                )
                // This shares its SpCache key with updateLevelProgress.
                if (isShow != questionNum) {
                    SpCache.putInt(
                        "KEY_ANSWER_LUCK_DIALOG_SHOW_INDEX", questionNum + 1
                    )
                    showRandomRedPack(questionNum, levelVideoSwitch = result.level_video_switch)
                    shown = true
                }
            }
        }
        // 都没展示时走默认
        if (!shown) {
            loadData()
        }
    }

    /**
     * The first load starts here; every later load also goes through loadData.
     */
    override fun initData() {
        loadData()
    }

    /**
     * Pads for the status bar, binds this fragment and the view model to the layout, and registers
     * the result launcher, which AndroidX requires before the fragment is started. It then
     * attaches the adapters and their listeners.
     */
    override fun initView(savedInstanceState: Bundle?) {
        activity?.let { act ->
            StatusBarHelper.setPadding(act)
            StatusBarAdapter.setHeight(mDatabind.flTranslucent, StatusBarHelper.getHeight(act))
        }
        mDatabind.click = this
        mDatabind.vm = mViewModel
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            loadData()
        }
        mDatabind.refreshLayout.setOnRefreshListener {
            loadData()
        }
        mDatabind.levelRecyclerView.adapter = levelAdapter
        mDatabind.idiomRecyclerView.adapter = idiomAdapter
        mDatabind.answerLLy.adapter = keyAdapter
        // 配置监听器
        setupAdapterListeners()
        // 启用拦截器
        backCallback?.isEnabled = true
    }

    override fun layoutId(): Int {
        return R.layout.fragment_answer_idiom_thousand
    }

    /**
     * Creating the callback here means it exists before any back press, and addCallback ties it to
     * this fragment's lifecycle. While canHandleBack holds, a paused page shows the stay dialog;
     * otherwise the view model handles back and replies through backData.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (canHandleBack) {
                    if (isPaused) showPdRetainDialog() else mViewModel.onBackPress()
                } else {
                    OnBackPressedDispatcher()
                }
            }
        }
        backCallback?.let { callback ->
            activity?.onBackPressedDispatcher?.addCallback(this, callback)
        }
    }

    /**
     * Only events of type 5000 count. The continue code resumes through the view model, the
     * red-pack code claims the pending pack, and the skip-level code flags the toast and submits
     * with status 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(userInfoEvent: UserInfoEvent?) {
        if (isPageInvalid()) return

        if (userInfoEvent != null && userInfoEvent.type == 5000) {
            val status = userInfoEvent.code()
            if (status == AnswerEventCode.REWARD_CONTINUE) {
                mViewModel.onContinue()
            } else if (status == AnswerEventCode.REWARD_RED_PACK) {
                updateLuckyPackIndex()
            } else if (status == AnswerEventCode.REWARD_SKIP_LEVEL) {
                isLevelJustPassed = true
                submitCompleteIdiom(1)
            }
        }
    }

    /**
     * Sends the question id, its number and the status as strings; without questions nothing is
     * sent.
     */
    private fun submitCompleteIdiom(status: Int) {
        val questions = questionBean?.questions ?: return
        mViewModel.submitAnswer(
            questions.id.toString(),
            questions.question_num.toString(),
            status.toString()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering and cancelling here pairs with onCreate, so no tick or event touches the bean
     * or views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
        EventBus.getDefault().unregister(this)
        AnswerSoundPlayer.release()
    }

    /**
     * Page-view tracking is paired across onPause and onResume under the same name.
     */
    override fun onPause() {
        super.onPause()
        TrackingHelper.getInstance().onPause(null, "cganswerpage_view")
    }

    override fun onResume() {
        super.onResume()
        AnswerSoundPlayer.resume()
        TrackingHelper.getInstance().onResume(null, "cganswerpage_view")
    }

    /**
     * Reloads at most once per one-second tap window.
     */
    fun clickLoadAgain() {
        if (ClickUtils.isValidClick("clickLoadAgain", 1000)) {
            loadData()
        }
    }

    /**
     * Fetches sign-in info; the dialog opens from signInInfoData unless the round is finished.
     */
    fun onSignClick() {
        if (!ClickUtils.isValidClick("showSignDialog", 1000)) {
            return
        }
        mViewModel.getSignInfo()
        TrackingHelper.getInstance().track(activity, "1000answer_signbutton_click")
    }

    /**
     * Toggles the tip. Showing it also schedules a hide after 1.5 s unless the page is gone;
     * tapping before then hides it early, and the pending hide changes nothing visible.
     */
    fun clickLuckPacket() {
        val view = mDatabind.luckPacketTipIv
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            lifecycleScope.launch {
                delay(1500)
                if (!isPageInvalid()) {
                    view.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Scales about the center to 110% and back within each 200 ms run (CycleInterpolator with one
     * cycle). repeatCount 3 gives four runs, 800 ms in all.
     */
    fun shakeView(view: View) {
        if (scaleAnimation == null) {
            scaleAnimation = ScaleAnimation(
                1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        scaleAnimation?.let { animation ->
            animation.interpolator = CycleInterpolator(1.0f)
            animation.repeatCount = 3
            animation.duration = 200L
            view.startAnimation(animation)
        }
    }

    /**
     * The how-to dialog is built once and reused, with one tap allowed per second.
     */
    fun clickHowAnswer() {
        if (ClickUtils.isValidClick("clickHowAnswer", 1000)) {
            if (idiomGuideDialog == null) {
                idiomGuideDialog = IdiomGuideDialogFragment.newInstance()
            }
            idiomGuideDialog?.show(childFragmentManager, fragmentTag)
        }
    }

    /**
     * Needs at least one space cell and no request in flight. With no lives and not paused it
     * shows a tip; otherwise it sets the in-flight flag, which either fast-pass observer clears. A
     * missing live object sends no request, but the tap is still tracked.
     */
    fun clickQuickPass() {
        val spaceGrids = gridList.filter { it.isSpace }
        if (!isQuickPassRequesting && spaceGrids.isNotEmpty()) {
            questionBean?.live?.let { live ->
                if (live.lives <= 0 && !isPaused) {
                    isQuickPassRequesting = false
                    ToastUtils.showTip("能量值不足!")
                } else {
                    isQuickPassRequesting = true
                    mViewModel.quickPass()
                }
            }
            TrackingHelper.getInstance().track(activity, "1000answer_quicklypass_click")
        }
    }

    /**
     * Opens the lottery screen through the result launcher, so returning from it reloads the
     * question.
     */
    fun onLotteryClick() {
        val count = questionBean?.cgInfo?.cj_surplus_count ?: 0
        if (count <= 0) {
            ToastUtils.showTip("今日抽奖次数已用完")
            return
        }
        resultLauncher?.launch(BaseReplaceFragmentActivity.newIntent(AnswerLotteryFragment(), activity))
        TrackingHelper.getInstance().track(activity, "1000answer_lotterybutton_click")
    }

    fun clickAgainAnswer() {
        if (ClickUtils.isValidClick("clickAgainAnswer", 1000)) {
            loadData()
        }
    }

    /**
     * The five-second click window stops repeat taps from requesting a second ad right away.
     */
    fun onAdPass() {
        val num = questionBean?.cgInfo?.adReward?.cgLookSkipDayNum ?: 0
        if (num <= 0) {
            ToastUtils.showTip("今日机会已用完")
            return
        }
        if (ClickUtils.isValidClick("clickAdPass", 5000)) {
            reportAnswer(AnswerEventCode.REWARD_SKIP_LEVEL)
            TrackingHelper.getInstance().track(activity, "1000answer_adbutton_click")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
