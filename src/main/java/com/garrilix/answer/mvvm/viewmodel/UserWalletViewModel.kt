/*
 * Runs the wallet page's server calls and posts each outcome as LiveData for the page. Every call
 * goes through request, which toasts any non-success before the callback runs. Several results are
 * reduced along the way: bindWxResult and phoneVerifyResult are true only when data is exactly
 * true, and an unsuccessful captcha check leads to a second call, captchaFailed.
 */
package com.garrilix.answer.mvvm.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.bean.qcjb.TakeLivesBean
import com.garrilix.common.bean.qcjb.WithdrawResultBean
import com.garrilix.common.bean.qcjb.YiDunVerifyBean
import com.garrilix.common.bean.qcjb.YiDunVerifyErrorBean
import com.garrilix.common.event.EventPositions
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.ApiService
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.Status
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.launch
import unnamed.WeChatBindHelper

class UserWalletViewModel : ViewModel() {
    val walletResult = MutableLiveData<NetworkResult<AnswerWithdrawBean.Result>>()
    val withdrawResult = MutableLiveData<WithdrawResultBean.Result?>()
    val limitedActivityStatus = MutableLiveData<String?>()
    val takeLivesResult = MutableLiveData<TakeLivesBean.Result?>()
    val bindWxResult = MutableLiveData<Boolean>()
    val phoneVerifyResult = MutableLiveData<Boolean>()
    val yiDunVerifyResult = MutableLiveData<YiDunVerifyBean.Result>()
    val yiDunVerifyErrorResult = MutableLiveData<YiDunVerifyErrorBean.Result?>()

    /**
     * The whole NetworkResult is posted, so the page sees status and message too, which
     * FragmentUserWalletBinding.setWalletResult takes as its input.
     */
    fun fetchWallet() = request({ walletInfo() }) { walletResult.value = it }

    fun submitWithdraw(step: String, withdrawId: String, type: String) =
        request({ withdraw(step, withdrawId, type) }) { withdrawResult.value = it.data }

    fun limitedActivityDone() = request({ joinActivity() }) { limitedActivityStatus.value = it.data }

    fun freeEnergy() = request({ freeEnergy() }) { takeLivesResult.value = it.data }

    /**
     * No request is made here. WeChatBindHelper.auth is handed the activity and the wallet's event
     * position as a string.
     */
    fun bindWx(activity: Activity) = WeChatBindHelper.auth(activity, EventPositions.USER_WALLET.toString())

    /**
     * A null code is sent as an empty string. Null data or a failure gives false.
     */
    fun bindWxCode(code: String?) = request({ bindWx(code.orEmpty()) }) { bindWxResult.value = it.data == true }

    fun permissionGranted(phone: String, token: String) =
        request({ verifyPhone(phone, token) }) { phoneVerifyResult.value = it.data == true }

    fun verifyCaptcha(validate: String, captchaId: String) = request({ verifyCaptcha(validate, captchaId) }) {
        // Anything but result true, including a failed call, toasts if it failed and then starts
        // captchaFailed, whose data becomes yiDunVerifyErrorResult.
        if (it.data?.result == true) yiDunVerifyResult.value = it.data else onCaptchaFailed()
    }

    fun onCaptchaFailed() = request({ captchaFailed() }) { yiDunVerifyErrorResult.value = it.data }

    /** Failures are toasted here; the page gets the result either way. */
    private fun <T> request(call: suspend ApiService.() -> ApiResponse<T>, onResult: (NetworkResult<T>) -> Unit) {
        viewModelScope.launch {
            val result = apiCall(call)
            // A null message falls back to the fixed text 请求失败.
            if (result.status != Status.SUCCESS) ToastHelper.showToast(result.message ?: "请求失败")
            onResult(result)
        }
    }
}
