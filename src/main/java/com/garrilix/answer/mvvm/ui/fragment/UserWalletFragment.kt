/*
 * Drives a wallet screen: it loads the wallet through UserWalletViewModel, shows the balance and a
 * list of withdrawal rules, and runs a multi-step withdrawal for the rule the user taps. A tap
 * stores the rule and its adapter position in fields, then tryWithdraw checks the balance, binds
 * an AliPay or WeChat account if needed, optionally checks the phone, and submits a stage "1"
 * request. Each step reports back through a LiveData observer, an EventBus event or the AliPay
 * bind callback, and each success handler re-enters the chain at the next step. The fields
 * ruleList, selectedPosition, withdrawType and isWithdrawing carry the state between these steps.
 * After the first result, a reward video or a captcha may come before the stage "2" request, whose
 * result opens the account dialog and reloads the wallet.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.garrilix.ad.msdk.presenter.RewardVideoPresenter
import com.garrilix.answer.R
import com.garrilix.answer.databinding.FragmentUserWalletBinding
import com.garrilix.answer.fragment.AnswerIdiomNewFragment
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.activity.WebActivity
import com.garrilix.answer.mvvm.ui.adapter.WithdrawTaskAdapter
import com.garrilix.answer.mvvm.ui.dialog.EnergyOverDialog
import com.garrilix.answer.mvvm.ui.dialog.LimitedActivityDialog
import com.garrilix.answer.mvvm.ui.dialog.WithdrawAccountDialog
import com.garrilix.answer.mvvm.viewmodel.UserWalletViewModel
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.bean.qcjb.TakeLivesBean
import com.garrilix.common.bean.qcjb.WithdrawResultBean
import com.garrilix.common.bean.qcjb.YiDunVerifyBean
import com.garrilix.common.bean.qcjb.YiDunVerifyErrorBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.bean.walk.UserVerityEvent
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.event.EventPositions
import com.garrilix.common.event.RewardVideoEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Status
import com.garrilix.common.network.Retryable
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.utils.ClickGuard
import com.garrilix.common.utils.RouteUtils
import com.garrilix.common.utils.ScreenUtils
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener

import me.hgj.jetpackmvvm.ext.view.gone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AliPayBindHelper
import unnamed.AliPayBindListener
import unnamed.DensityUtils
import unnamed.LogUtil
import unnamed.OneKeyLoginHelper
import unnamed.TranslucentLayoutHelper
import unnamed.StatusBarUtils
import unnamed.setDebounceClickListener

/**
 * Implements Retryable so retry() reloads the wallet, and AliPayBindListener so the bind helper
 * created in initView reports back into the withdrawal chain.
 */
class UserWalletFragment : BaseVmDbFragment<UserWalletViewModel, FragmentUserWalletBinding>(), Retryable, AliPayBindListener {

    companion object {
        val TAG: String = UserWalletFragment::class.java.simpleName
    }

    /**
     * Account type sent with each submit and passed to WithdrawAccountDialog: 1 on the WeChat
     * path, 2 on the AliPay path, and -1 until tryWithdraw sets it.
     */
    private var withdrawType = -1
    /**
     * Last wallet data received; its bind flags and bmCgStatus are changed locally after binds and
     * activity joins, until the next load replaces it.
     */
    private var withdrawResult: AnswerWithdrawBean.Result? = null
    /**
     * Adapter index of the tapped rule; the captcha, phone and reward-video handlers clear flags
     * on the item at this index as well as on ruleList.
     */
    private var selectedPosition = -1
    /**
     * False before the first result of a tap, so submits go out as stage "1"; set true once that
     * request returns non-null, after which submits use stage "2" and results open the account
     * dialog.
     */
    private var isWithdrawing = false
    /**
     * Set before leaving for another screen, so onResume reloads the wallet once and then clears
     * it.
     */
    private var needsRefreshOnResume = false
    /**
     * The rule item tapped last; the steps of the withdrawal chain read its money,
     * is_verify_phone, is_verify_captcha, jlsp_num and captcha_id.
     */
    private var ruleList: AnswerWithdrawBean.Result.Rule_list? = null

    /**
     * Created on first use and reused; dismissed when the free-energy result arrives.
     */
    private var energyOverPopup: BasePopupView? = null
    /**
     * Created once and reused; dismissed when the activity status turns "1".
     */
    private var limitedActivityPopup: BasePopupView? = null

    private var bindHelper: AliPayBindHelper? = null
    private var adPresenter: RewardVideoPresenter? = null
    /**
     * Built on the first captcha start and reused by later ones.
     */
    private var captchaListener: CaptchaListener? = null

    private val withdrawTaskAdapter by lazy { WithdrawTaskAdapter() }

    override fun layoutId() = R.layout.fragment_user_wallet

    /**
     * Registers with EventBus here and unregisters in onDestroyView, so the subscriber methods
     * below only get events while the view exists.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        mDatabind.titleBar.root.setBackgroundColor(Color.WHITE)
        bindHelper = AliPayBindHelper(activity, this)
        setStatusBarPadding()
        initYiDunAuth()
        setupTaskList()
        initEvent()
    }

    /**
     * Sets the lifecycle owner before the first load so data-bound views follow wallet updates.
     */
    override fun initData() {
        mDatabind.lifecycleOwner = this
        fetchWalletData()

    }

    /**
     * Each LiveData result goes to one handler below; together these handlers are the callbacks
     * that move the withdrawal and answer flows forward.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    override fun createObserver() {
        mViewModel.walletResult.observe(this) { onWalletDataResult(it) }
        mViewModel.withdrawResult.observe(this) { onWithdrawResult(it) }
        mViewModel.limitedActivityStatus.observe(this) { onWithdrawStatusChanged(it) }
        mViewModel.takeLivesResult.observe(this) { onFreeEnergyResult(it) }
        mViewModel.bindWxResult.observe(this) { onBindWxResult(it) }
        mViewModel.phoneVerifyResult.observe(this) { onPhoneVerifyResult(it) }
        mViewModel.yiDunVerifyResult.observe(this) { onCaptchaVerified(it) }
        mViewModel.yiDunVerifyErrorResult.observe(this) { onCaptchaError(it) }
    }

    private fun setStatusBarPadding() {
        StatusBarUtils.setStatusBarLightMode(getActivity())
        StatusBarUtils.setStatusBarTransparent(getActivity())
        // Pads the top placeholder by the status bar height because the bar above it is made
        // transparent.
        TranslucentLayoutHelper.applyPadding(mDatabind.flStatusBar, StatusBarUtils.getStatusBarHeight(activity))
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun initYiDunAuth() {
        // Returns early without an activity, because OneKeyLoginHelper.init is given a non-null
        // one; its callback opens message auth only while the fragment state is valid.
        activity ?: return
        OneKeyLoginHelper.getInstance().init(activity!!) {
            if (!isStateInvalid()) {
                openMessageAuth()
            }
        }
    }

    private fun setupTaskList() {
        mDatabind.rvTaskList.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(LinearSpacingItemDecoration(DensityUtils.dp2px(13), 0, false))
            adapter = withdrawTaskAdapter
        }
        // Only the status button on each row is clickable through the adapter.
        withdrawTaskAdapter.addChildClickViewIds(R.id.stv_status_btn)
        withdrawTaskAdapter.setOnItemChildClickListener { _, view, i ->
            val ruleList = withdrawTaskAdapter.getItem(i)
            when (view.id) {
                R.id.stv_status_btn -> {
                    // Status 1 goes to the answer screen and marks the wallet for reload on
                    // return; status 2 starts a withdrawal; any other status does nothing.
                    if (ruleList.withdraw_status == 1) {
                        needsRefreshOnResume = true
                        jumpToAnswer()
                    } else if (ruleList.withdraw_status == 2) {
                        // Resets the stage so the first submit for this tap goes out as "1", even
                        // if an earlier withdrawal left it true.
                        isWithdrawing = false
                        this.ruleList = ruleList
                        selectedPosition = i
                        tryWithdraw()
                    }
                }
            }
        }
    }

    private fun initEvent() {
        mDatabind.ivBack.setDebounceClickListener {
            activity?.finish()
        }
        mDatabind.tvWithdrawDetail.setDebounceClickListener {
            RouteUtils.navigate("/b_walk_feed/NewWithDrawDataActivity")
        }
        mDatabind.tvBtnWithdraw.setDebounceClickListener {
            RouteUtils.navigate("/b_walk_feed/AtmWithDrawActivity")
        }
        mDatabind.refreshLayout.setOnRefreshListener {
            refreshWallet()
        }
    }

    private fun refreshWallet() {
        fetchWalletData()
        // Stops the spinner after 4 seconds if no wallet result has done so already;
        // hideRefreshing checks the fragment state first.
        mDatabind.root.postDelayed({ hideRefreshing() }, 4000)
    }

    private fun fetchWalletData() {
        mViewModel.fetchWallet()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun tryWithdraw() {
        // A missing rule or wallet counts as 0. Example: rule money "1" with balance "0.5" gives
        // 1.0 > 0.5, so only the toast shows.
        val requireMoney = ruleList?.money?.toFloat() ?: 0F
        val hasMoney = withdrawResult?.money?.toFloat() ?: 0F
        if (requireMoney > hasMoney) {
            ToastHelper.showToast("账户余额不足\n无法提现")
            return
        }

        var isBindWX = withdrawResult?.bind_wx
        val isBindZFB = withdrawResult?.bind_zfb
        val money = ruleList?.money?.toFloat() ?: 0F


        if (activity == null) return

        // Neither account bound: amounts under 0.3 bind AliPay (type 2), others bind WeChat (type
        // 1), and the bind callbacks resume the chain. A null flag is not equal to false, so it
        // takes the bound path.
        if (isBindZFB == false && isBindWX == false) {
            AppConfig.setJumpOut(true)
            if (money < 0.3) {
                withdrawType = 2
                bindHelper?.bindAliPay()
            } else {
                withdrawType = 1
                mViewModel.bindWx(activity!!)
            }
            return
        }

        // AliPay unbound and WeChat not false: amounts under 0.3 still bind AliPay first (type 2),
        // others go on with type 1. If AliPay is bound, type 2 is used whatever the amount.
        if (isBindZFB == false) {
            if (money < 0.3) {
                withdrawType = 2
                AppConfig.setJumpOut(true)
                bindHelper?.bindAliPay()
                return
            } else {
                withdrawType = 1
            }

            if (isBindWX == false) {
                AppConfig.setJumpOut(true)
                mViewModel.bindWx(activity!!)
                return
            }
        } else withdrawType = 2

        // is_verify_phone 1 runs the phone check first, and onPhoneVerifyResult or the
        // UserVerityEvent then submits.
        if (ruleList?.is_verify_phone == 1) {
            checkPhoneVerifyThenPermission()
        } else {
            submitWithdraw(isVerify = false)
        }

    }

    private fun checkPhoneVerifyThenPermission() {
        if (isStateInvalid()) return
        // When ClickGuard.isAllowed returns false, nothing happens and the chain stops here.
        if (!ClickGuard.isAllowed()) return
        requestPermission()
    }

    /**
     * The ad's completion comes back as a RewardVideoEvent with USER_WALLET_REWARD_VIDEO, handled
     * by onUserWalletWithdrawEvent, and no listener is set on the presenter.
     */
    private fun showRewardAd() {
        if (adPresenter == null) {
            // The presenter is fetched once and kept in the field.
            adPresenter = RewardVideoPresenter.getInstance(activity)
        }
        val presenter = adPresenter
        if (presenter != null) {
            presenter.setAdPosition(EventPositions.USER_WALLET_REWARD_VIDEO, "", "")
            presenter.setListener(null)
            presenter.showAd(1014, activity)
        }
    }

    /**
     * The binding variable and the spinner are updated before the state check, so they change even
     * when the rest is skipped.
     */
    private fun onWalletDataResult(result: NetworkResult<AnswerWithdrawBean.Result>?) {
        mDatabind.setWalletResult(result)
        mDatabind.refreshLayout.setRefreshing(false)

        if (isStateInvalid() || result == null) return
        withdrawResult = result.getData() ?: withdrawResult
        // A result without data keeps the last wallet, whose balance is shown for any status. The
        // level list only updates on SUCCESS.
        mDatabind.tvMoney.text = withdrawResult?.money

        // On any status other than SUCCESS, the empty text is hidden and the list keeps its last
        // items.
        when (result.getStatus()) {
            Status.SUCCESS -> {
                val level = withdrawResult?.level_withdraw

                mDatabind.apply {
                    tvLevelTitle.text = level?.title
                    tvLevelDesc.text = level?.desc
                    // Shows the level block only for a non-empty rule_list; tvNoData below uses
                    // the opposite test, so at most one of the two is visible.
                    flLevel.isVisible = !level?.rule_list.isNullOrEmpty()
                }

                withdrawTaskAdapter.setList(level?.rule_list)
                mDatabind.tvNoData.isVisible = level?.rule_list.isNullOrEmpty()
            }
            else -> {
                mDatabind.tvNoData.gone()
            }
        }
    }

    /**
     * The first result (isWithdrawing false) only flips the stage and moves on to the reward video
     * or the captcha. A later non-null result means the withdrawal went through. Example: with
     * jlsp_num 1 the ad shows first, and the ad event clears jlsp_num and calls
     * submitWithdraw(true).
     */
    private fun onWithdrawResult(result: WithdrawResultBean.Result?) {
        if (isStateInvalid()) return

        if (!isWithdrawing) {
            // A null first result leaves isWithdrawing false, so the next submit from this tap is
            // stage "1" again.
            isWithdrawing = result != null
            result ?: return

            if (ruleList?.jlsp_num == 1) {
                showRewardAd()
            } else {
                submitWithdraw(isVerify = true)
            }
        } else {
            if (result != null) {
                // Reloads the wallet now, and again on return if the account dialog's action leads
                // to the answer screen.
                needsRefreshOnResume = true
                showWithdrawAccountDialog(
                    money = result.money.orEmpty(),
                    withdraw_tips_title = result.withdraw_tips_title.orEmpty(),
                    withdraw_tips = result.withdraw_tips.orEmpty()
                )
                fetchWalletData()
            } else if (result?.message.isNullOrEmpty().not()) {
                ToastHelper.showToast(result?.message.orEmpty())
            }
        }
    }

    /**
     * The stage follows isWithdrawing: "1" before the first result, "2" after. The captcha runs
     * only when isVerify is true and is_verify_captcha is true; onCaptchaVerified clears that flag
     * and comes back with isVerify false.
     */
    private fun submitWithdraw(isVerify: Boolean) {
        if (isVerify && ruleList?.is_verify_captcha == true) {
            startCaptcha()
        } else {
            mViewModel.submitWithdraw(if (!isWithdrawing) "1" else "2", ruleList?.withdraw_id.toString(), withdrawType.toString())
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun showEnergyOverDialog() {
        activity ?: return
        // Built once with a width of screen width minus 40dp; its action asks for free energy, and
        // the result dismisses it.
        if (energyOverPopup == null) {
            val popupBuilder = popupBuilder()
            popupBuilder.maxWidth(ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(40))
            val popupView = EnergyOverDialog(activity!!) {
                mViewModel.freeEnergy()
            }
            popupBuilder.asCustom(popupView)
            energyOverPopup = popupView
        }
        energyOverPopup?.show()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun showWithdrawAccountDialog(money: String, withdraw_tips_title: String, withdraw_tips: String) {
        activity ?: return
        // A new dialog is built for each successful withdrawal; its action marks a reload and goes
        // to the answer flow.
        val popupBuilder = popupBuilder()
        popupBuilder.maxWidth(ScreenUtils.getScreenWidth(context))
        val popupView = WithdrawAccountDialog(activity!!, money, withdraw_tips_title, withdraw_tips, withdrawType) {
            needsRefreshOnResume = true
            jumpToAnswer()
        }
        popupBuilder.asCustom(popupView)
        popupView.show()
    }

    /**
     * bmCgStatus 1 shows the limited-activity dialog and stops; 2 opens AnswerQYActivity without a
     * lives check. Any other value needs lives above 0 (missing counts as 0) to open
     * AnswerIdiomNewFragment, and otherwise shows the energy dialog. Example: bmCgStatus 0 with
     * lives 0 gives the energy dialog.
     */
    private fun jumpToAnswer() {
        if (checkLimitedActivity()) return
        if (withdrawResult?.bmCgStatus != 2) {
            if ((withdrawResult?.lives ?: 0) <= 0) {
                showEnergyOverDialog()
                return
            }
        }
        if (withdrawResult?.bmCgStatus == 2) {
            startActivity(Intent(activity, AnswerQYActivity::class.java))
        } else {
            BaseReplaceFragmentActivity.showFragment(AnswerIdiomNewFragment(), activity)
        }
    }

    private fun checkLimitedActivity(): Boolean {
        // A missing status counts as 0, so no dialog shows.
        return if ((withdrawResult?.bmCgStatus ?: 0) == 1) {
            showLimitedActivityDialog()
            true
        } else false
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun showLimitedActivityDialog() {
        // The dialog and its callback are created only once; later calls show the same instance
        // again.
        if (limitedActivityPopup == null && activity != null) {
            val popupBuilder = popupBuilder()
            popupBuilder.maxWidth(ScreenUtils.getScreenWidth(context))
            val popupView = LimitedActivityDialog(activity!!, object : LimitedActivityDialog.Callback {
                override fun onClose() {
                }

                override fun onRulesClick() {
                    // A null or empty link shows a toast instead of opening WebActivity.
                    val linkStr = withdrawResult?.ctivity_rules_link
                    if (!TextUtils.isEmpty(linkStr)) {
                        val intent = Intent(context, WebActivity::class.java)
                        val bundle = bundleOf(
                            "web_url" to linkStr,
                            "web_titlebar_bg_is_alpha" to true,
                        )
                        intent.putExtras(bundle)
                        activity?.startActivity(intent)
                    } else {
                        ToastHelper.showToast("暂无链接")
                    }
                }

                override fun onJoinClick() {
                    // The answer comes back through limitedActivityStatus to
                    // onWithdrawStatusChanged.
                    mViewModel.limitedActivityDone()
                }
            })
            popupBuilder.asCustom(popupView)
            limitedActivityPopup = popupView
        }
        limitedActivityPopup?.show()
    }

    private fun startCaptcha() {
        AppConfig.setJumpOut(true)
        if (captchaListener == null) {
            captchaListener = object : CaptchaListener {
                override fun onReady() {
                    LogUtil.log(TAG, "YiDunVerify onReady")
                }

                override fun onClose(closeType: Captcha.CloseType) {
                    if (closeType == Captcha.CloseType.USER_CLOSE) {
                        LogUtil.log(TAG, "YiDunVerify onClose 用户关闭验证码 ")
                    } else if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                        LogUtil.log(TAG, "YiDunVerify onClose 校验通过，流程自动关闭 ")
                    } else if (closeType == Captcha.CloseType.TIP_CLOSE) {
                        LogUtil.log(TAG, "YiDunVerify onClose loading关闭")
                    }
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    LogUtil.log(TAG, "YiDunVerify result = $result validate = $validate msg = $msg")
                    // A non-empty validate token goes to the view model with the rule's
                    // captcha_id; an empty one reports failure. The server answer comes back to
                    // onCaptchaVerified or onCaptchaError.
                    if (!TextUtils.isEmpty(validate)) {
                        LogUtil.log(TAG, "YiDunVerify 验证成功 ")
                        if (ruleList != null) {
                            val captchaId = ruleList?.captcha_id ?: ""
                            mViewModel.verifyCaptcha(validate, captchaId)
                        }
                    } else {
                        LogUtil.log(TAG, "YiDunVerify 验证失败 ")
                        mViewModel.onCaptchaFailed()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    LogUtil.log(TAG, "YiDunVerify code = $code msg = $msg")
                }
            }
        }

        // Without a rule or a captcha_id, no captcha shows and the chain stops here.
        if (ruleList != null && !TextUtils.isEmpty(ruleList?.captcha_id)) {
            val captchaId = ruleList?.captcha_id
            // verify_mode is compared with the text of MODE_CAPTCHA.toString(); any other value,
            // null included, selects MODE_INTELLIGENT_NO_SENSE.
            val isModeCaptchaMode = CaptchaConfiguration.ModeType.MODE_CAPTCHA.toString() == ruleList?.verify_mode
            LogUtil.log(TAG, "YiDunVerify captchaId = $captchaId isModeCaptcha = $isModeCaptchaMode")
            val configuration = CaptchaConfiguration.Builder()
                .captchaId(captchaId)
                .size("small")
                .mode(if (isModeCaptchaMode) CaptchaConfiguration.ModeType.MODE_CAPTCHA else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10000)
                .debug(AppConfig.isDebug())
                .build(activity)
            Captcha.getInstance().init(configuration).validate()
        }
    }

    /**
     * Only result true goes on. Since the captcha is reached only after the first result,
     * isWithdrawing is already true, so the submit below is stage "2".
     */
    private fun onCaptchaVerified(result: YiDunVerifyBean.Result) {
        if (isStateInvalid()) return
        if (result.result == true) {
            val rule = withdrawTaskAdapter.getItem(selectedPosition)
            rule.apply {
                // Cleared on both the adapter item and ruleList so later submits skip the captcha.
                is_verify_captcha = false
            }
            ruleList?.is_verify_captcha = false

            if (ruleList?.is_verify_phone == 1) {
                checkPhoneVerifyThenPermission()
            } else {
                submitWithdraw(isVerify = false)
            }
        }
    }

    private fun onCaptchaError(result: YiDunVerifyErrorBean.Result?) {
        if (isStateInvalid()) return
        result ?: return
        // captcha_verify_out true tears down the captcha instance; an exception from destroy is
        // printed and ignored.
        if (result.captcha_verify_out == true) {
            try {
                Captcha.getInstance().destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(result.captcha_verify_out_text)) {
            ToastHelper.showToast(result.captcha_verify_out_text.toString())
        }
    }

    /**
     * The bound flag is recorded on the cached wallet so another tryWithdraw before the reload
     * does not bind again; then the chain goes to the phone check or the submit.
     */
    private fun onBindWxResult(bound: Boolean) {
        if (bound) {
            ToastHelper.showToast("绑定微信成功")
            withdrawResult?.bind_wx = true
            if (ruleList?.is_verify_phone == 1) {
                checkPhoneVerifyThenPermission()
            } else {
                submitWithdraw(isVerify = false)
            }
        } else {
            ToastHelper.showToast("绑定微信失败")
        }
    }

    /**
     * Stops if no rule was tapped; otherwise it marks AliPay bound locally and goes on like the
     * WeChat path.
     */
    override fun onAliPayBindSuccess() {
        if (isStateInvalid()) return
        ToastHelper.showToast("绑定支付宝成功")
        if (ruleList == null) return
        withdrawResult?.bind_zfb = true
        if (ruleList?.is_verify_phone == 1) {
            checkPhoneVerifyThenPermission()
        } else {
            submitWithdraw(isVerify = false)
        }
    }

    override fun onAliPayBindFail(msg: String) {
        if (isStateInvalid()) return
        ToastHelper.showToast("绑定支付宝失败，请稍后再试！")
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun onPhoneVerifyResult(verified: Boolean) {
        if (isStateInvalid()) return
        if (verified) {
            withdrawTaskAdapter.getItem(selectedPosition).is_verify_phone = 0
            ruleList?.is_verify_phone = 0
            ToastHelper.showToast("手机号认证成功")
            submitWithdraw(isVerify = false)
        } else {
            OneKeyLoginHelper.getInstance().init(activity!!) {
                if (!isStateInvalid()) {
                    openMessageAuth()
                }
            }
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    fun requestPermission() {
        val permissions = mutableListOf<String>()
        context ?: return
        val phoneStatePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Manifest.permission.READ_PHONE_NUMBERS
        } else {
            Manifest.permission.READ_PHONE_STATE
        }

        try {
            if (ContextCompat.checkSelfPermission(requireContext(), phoneStatePermission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(phoneStatePermission)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (permissions.isEmpty()) {
            OneKeyLoginHelper.getInstance().getToken { phone, iccid ->
                if (phone.isNotEmpty() && iccid.isNotEmpty()) {
                    if (!isStateInvalid()) {
                        mViewModel.permissionGranted(phone, iccid)
                    }
                } else if (!isStateInvalid()) {
                    openMessageAuth()
                }
            }
        } else {
            try {
                // If the request itself throws, message auth opens instead.
                requestPermissions(permissions.toTypedArray(), 1000)
            } catch (e: Exception) {
                e.printStackTrace()
                openMessageAuth()
            }
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000) {
            OneKeyLoginHelper.getInstance().getToken { phone, iccid ->
                if (phone.isNotEmpty() && iccid.isNotEmpty()) {
                    if (!isStateInvalid()) {
                        mViewModel.permissionGranted(phone, iccid)
                    }
                } else if (!isStateInvalid()) {
                    openMessageAuth()
                }
            }
        }
    }

    /**
     * Status "1" closes the dialog and sets bmCgStatus to 2 locally, so jumpToAnswer opens
     * AnswerQYActivity; other values are ignored.
     */
    private fun onWithdrawStatusChanged(status: String?) {
        if (isStateInvalid()) return
        if (TextUtils.equals(status, "1")) {
            limitedActivityPopup?.dismiss()
            withdrawResult?.bmCgStatus = 2
            jumpToAnswer()
        }
    }

    /**
     * The energy dialog is dismissed on any result; only a non-null one shows the toast and
     * reloads the wallet.
     */
    private fun onFreeEnergyResult(result: TakeLivesBean.Result?) {
        energyOverPopup?.dismiss()
        if (result != null) {
            ToastHelper.showToast("免费领能量成功")
            fetchWalletData()
        }
    }

    private fun openMessageAuth() {
        try {
            // The screen is loaded by class name; if the class is missing or the start fails, the
            // exception is printed and ignored.
            val intent = Intent(activity, Class.forName("com.garrilix.walk.auth.activity.MessageAuthActivity"))
            intent.putExtra("position", EventPositions.USER_WALLET.toString())
            activity?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWxEvent(bindWXEvent: BindWXEvent?) {
        if (isStateInvalid()) return
        if (bindWXEvent != null && !TextUtils.isEmpty(bindWXEvent.code)) {
            if (TextUtils.equals(bindWXEvent.position, "" + EventPositions.USER_WALLET)) {
                mViewModel.bindWxCode(bindWXEvent.code)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserVerityEvent(userVerityEvent: UserVerityEvent?) {
        if (isStateInvalid()) return
        if (userVerityEvent != null) {
            if (userVerityEvent.isSuccess) {
                fetchWalletData()
                submitWithdraw(isVerify = false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserWalletWithdrawEvent(event: RewardVideoEvent?) {
        if (event != null && event.position == EventPositions.USER_WALLET_REWARD_VIDEO) {
            ruleList?.jlsp_num = 0
            withdrawTaskAdapter.getItem(selectedPosition).jlsp_num = 0
            submitWithdraw(isVerify = true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads at most once per flagged return.
        if (needsRefreshOnResume) {
            fetchWalletData()
            needsRefreshOnResume = false
        }
    }

    override fun onDestroyView() {
        // Unregisters before the view is destroyed, matching the register call in initView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Retryable hook: reloads the wallet.
     */
    override fun retry() {
        fetchWalletData()
    }

    private fun hideRefreshing() {
        if (isStateInvalid()) return
        mDatabind.refreshLayout.setRefreshing(false)
    }

}
