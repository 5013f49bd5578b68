/*
 * Holds the idiom page's state as LiveData and runs its server calls. The first group of fields
 * feeds the binding's labels and visibility toggles; the second carries each request's result or
 * failure to the fragment. Every action goes through request, which runs apiCall in viewModelScope
 * and turns the NetworkResult into a LiveData value on the main thread. Calls are not serialized:
 * two runs of one action may finish in either order, and whichever finishes last sets the value.
 */
package com.garrilix.answer.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.ccy.AnswerResultBean
import com.garrilix.common.bean.ccy.DailyTaskBean
import com.garrilix.common.bean.ccy.ErrorBean
import com.garrilix.common.bean.ccy.QuestionIdiomBean
import com.garrilix.common.bean.ccy.RedPackageBean
import com.garrilix.common.bean.ccy.SignResultBean
import com.garrilix.common.bean.ccy.UserInfoBean
import com.garrilix.common.bean.qcjb.AnswerBackBean
import com.garrilix.common.bean.qcjb.AnswerSignInBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.ApiService
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.Status
import com.garrilix.common.network.apiCall
import com.garrilix.common.utils.ToastUtils
import kotlinx.coroutines.launch

class AnswerIdiomThousandViewModel : ViewModel() {
    /**
     * Observed by FragmentAnswerIdiomThousandBinding.onBind. This class never assigns these fields
     * itself.
     */
    val fastPassEnabled = MutableLiveData(false)
    val fastNumText = MutableLiveData<String>()
    val cjEnabledLive = MutableLiveData(false)
    val countDownText = MutableLiveData<String>()
    val partTimeVisible = MutableLiveData(false)
    val adCdText = MutableLiveData<String>()
    val cjCdText = MutableLiveData<String>()
    val cjCountText = MutableLiveData<String>()
    val lavVisible = MutableLiveData(false)
    val liveTimeText = MutableLiveData<String>()
    val liveText = MutableLiveData<String>()
    val txDesText = MutableLiveData<String>()

    /**
     * Request outcomes for the fragment. Each Fail field carries the message when its matching
     * call fails.
     */
    val exitData = MutableLiveData<Any?>()
    val backData = MutableLiveData<AnswerBackBean?>()
    val questionData = MutableLiveData<QuestionIdiomBean?>()
    val questionFailData = MutableLiveData<String?>()
    val liveAddData = MutableLiveData<Any?>()
    val liveAddFailData = MutableLiveData<ErrorBean>()
    val redPackData = MutableLiveData<RedPackageBean>()
    val redPackFailData = MutableLiveData<ErrorBean>()
    val userInfoData = MutableLiveData<UserInfoBean?>()
    val answerResultData = MutableLiveData<AnswerResultBean>()
    val quickPassData = MutableLiveData<Any?>()
    val quickPassFailData = MutableLiveData<ErrorBean>()
    val signInInfoData = MutableLiveData<AnswerSignInBean.Result?>()
    val signInResultData = MutableLiveData<SignResultBean?>()
    val dailyTaskData = MutableLiveData<DailyTaskBean?>()

    /**
     * onResult runs inside viewModelScope's coroutine, which is why the callbacks can set value
     * directly instead of posting.
     */
    private fun <T> request(call: suspend ApiService.() -> ApiResponse<T>, onResult: (NetworkResult<T>) -> Unit) {
        viewModelScope.launch { onResult(apiCall(call)) }
    }

    /**
     * Only Status.SUCCESS counts as success; every other status is a failure.
     */
    private val NetworkResult<*>.ok get() = status == Status.SUCCESS

    /**
     * Wraps a failure's message in an ErrorBean, and a null message gives an empty errMsg.
     */
    private val NetworkResult<*>.error get() = ErrorBean(message.orEmpty())

    fun loadData() = request({ answerQuestion() }) {
        // Success sets data even when it is null, so questionData observers must accept null.
        if (it.ok) questionData.value = it.data else questionFailData.value = it.message
    }

    fun submitAnswer(questionId: String, questionNum: String, status: String) =
        request({ submitAnswer(questionId, questionNum, status) }) { result -> result.data?.let { answerResultData.value = it } }

    fun quickPass() = request({ quickPass() }) {
        // On failure this posts the error and returns. On success it posts the data and then
        // reloads the question, so quickPassData arrives before the new questionData.
        if (!it.ok) return@request quickPassFailData.setValue(it.error)
        quickPassData.value = it.data
        loadData()
    }

    fun submitLuckyPack(index: String) = request({ openLevelRedPack(index) }) {
        // Success with null data also counts as failure and yields an ErrorBean built from the
        // message.
        if (it.ok && it.data != null) redPackData.value = it.data else redPackFailData.value = it.error
    }

    fun getSignInfo() = request({ answerSignInfo() }) { signInInfoData.value = it.data }

    fun signIn(type: Int, day: Int) = request({ answerSignIn(type, day) }) { signInResultData.value = it.data }

    fun onBackPress() = request({ answerBack() }) { backData.value = it.data }

    fun requestWithdraw(date: String) = request({ answerWithdraw(date) }) {
        // On success exitData receives the date string that was sent. On failure only a toast
        // shows.
        if (it.ok) exitData.value = date else ToastUtils.showShort(it.message.orEmpty())
    }

    fun refreshLive() = request({ answerUserInfo() }) { userInfoData.value = it.data }

    fun refreshAnswer() = request({ answerDailyTask() }) { dailyTaskData.value = it.data }

    fun onContinue() = request({ answerContinue() }) {
        // Unit is only a signal; the response data is not passed on.
        if (it.ok) liveAddData.value = Unit else liveAddFailData.value = it.error
    }
}
