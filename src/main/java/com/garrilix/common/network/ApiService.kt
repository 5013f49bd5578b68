/*
 * Retrofit endpoint list behind ApiClient.api; every method is a suspend call returning an
 * ApiResponse or a subclass of it, which is what apiCall needs from its block. Paths have no
 * leading slash, so they resolve under the base URL's own path. Query parameters go into the URL
 * even on POST, and such requests carry no body; only methods with Field parameters send a form
 * body, which is why exactly those carry FormUrlEncoded.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.ColumnsBean
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.VideoListBean
import com.garrilix.common.bean.ccy.AnswerResultBean
import com.garrilix.common.bean.ccy.DailyTaskBean
import com.garrilix.common.bean.ccy.QuestionIdiomBean
import com.garrilix.common.bean.ccy.RedPackageBean
import com.garrilix.common.bean.ccy.SignResultBean
import com.garrilix.common.bean.ccy.UserInfoBean
import com.garrilix.common.bean.qcjb.AnswerBackBean
import com.garrilix.common.bean.qcjb.AnswerSignInBean
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.bean.qcjb.TakeLivesBean
import com.garrilix.common.bean.qcjb.WithdrawResultBean
import com.garrilix.common.bean.qcjb.YiDunVerifyBean
import com.garrilix.common.bean.qcjb.YiDunVerifyErrorBean
import com.garrilix.common.model.callshow.SoundTypeListBean
import com.garrilix.common.model.walk.ToolWalkUserModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * Returns the subclass ToolWalkUserModel itself, so its Result type reaches apiCall as T.
     */
    @GET("api/user/mine")
    suspend fun mineInfo(): ToolWalkUserModel

    @GET("api/app/update")
    suspend fun checkUpdate(@Query("version_code") versionCode: String): ApiResponse<UpdateInfoBean>

    @GET("api/sound/columns")
    suspend fun soundColumns(@Query("page") page: String, @Query("size") size: String): ApiResponse<ColumnsBean>

    /**
     * page is an Int here but a String in soundColumns; Retrofit turns both into the same query
     * text, so page 2 sends page=2 either way.
     */
    @GET("api/sound/list")
    suspend fun soundList(@Query("type") type: String, @Query("page") page: Int, @Query("size") size: String): SoundTypeListBean

    @GET("api/sound/hot")
    suspend fun hotSounds(): ApiResponse<List<String>>

    /**
     * Shares SoundTypeListBean with soundList, so search results come back in the same paged shape
     * with has_more.
     */
    @GET("api/sound/search")
    suspend fun searchSounds(@Query("keyword") keyword: String): SoundTypeListBean

    @GET("api/video/list")
    suspend fun videoList(
        @Query("targetid") type: String,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: String
    ): ApiResponse<VideoListBean>

    /**
     * The wallet calls send every argument as a query parameter; withdraw answers with
     * WithdrawResultBean, and freeEnergy with TakeLivesBean, whose Result is empty.
     */
    @GET("api/wallet/info") suspend fun walletInfo(): AnswerWithdrawBean
    @POST("api/wallet/withdraw") suspend fun withdraw(@Query("step") step: String, @Query("withdraw_id") withdrawId: String, @Query("type") type: String): WithdrawResultBean
    @POST("api/wallet/bind_wx") suspend fun bindWx(@Query("code") code: String): ApiResponse<Boolean>
    @POST("api/wallet/bind_zfb") suspend fun bindZfb(@Query("auth_code") authCode: String): ApiResponse<Boolean>
    @POST("api/wallet/verify_phone") suspend fun verifyPhone(@Query("phone") phone: String, @Query("token") token: String): ApiResponse<Boolean>
    /**
     * Its reply's Result holds only a nullable Boolean; captchaFailed's reply holds
     * captcha_verify_out and its text instead.
     */
    @POST("api/wallet/captcha") suspend fun verifyCaptcha(@Query("validate") validate: String, @Query("captcha_id") captchaId: String): YiDunVerifyBean
    @POST("api/wallet/captcha_failed") suspend fun captchaFailed(): YiDunVerifyErrorBean
    @POST("api/wallet/join_activity") suspend fun joinActivity(): ApiResponse<String>
    @POST("api/wallet/free_energy") suspend fun freeEnergy(): TakeLivesBean

    @GET("api/answer/question") suspend fun answerQuestion(): ApiResponse<QuestionIdiomBean>
    @FormUrlEncoded @POST("api/answer/submit") suspend fun submitAnswer(@Field("question_id") questionId: String, @Field("question_num") questionNum: String, @Field("status") status: String): ApiResponse<AnswerResultBean>
    /**
     * With Any as the result type, Gson fills result with its generic maps, lists, strings or
     * numbers.
     */
    @POST("api/answer/quick_pass") suspend fun quickPass(): ApiResponse<Any>
    @FormUrlEncoded @POST("api/answer/red_pack") suspend fun openLevelRedPack(@Field("index") index: String): ApiResponse<RedPackageBean>
    /**
     * The envelope's result is AnswerSignInBean.Result; AnswerSignInBean itself has no fields.
     */
    @GET("api/answer/sign_info") suspend fun answerSignInfo(): ApiResponse<AnswerSignInBean.Result>
    @FormUrlEncoded @POST("api/answer/sign") suspend fun answerSignIn(@Field("type") type: Int, @Field("day") day: Int): ApiResponse<SignResultBean>
    /**
     * Here the whole AnswerBackBean is the result, so callers read result.outres.
     */
    @GET("api/answer/back") suspend fun answerBack(): ApiResponse<AnswerBackBean>
    @FormUrlEncoded @POST("api/answer/withdraw") suspend fun answerWithdraw(@Field("date") date: String): ApiResponse<Any>
    @GET("api/answer/user") suspend fun answerUserInfo(): ApiResponse<UserInfoBean>
    @GET("api/answer/daily_task") suspend fun answerDailyTask(): ApiResponse<DailyTaskBean>
    @POST("api/answer/continue") suspend fun answerContinue(): ApiResponse<Any>
    @POST("api/answer/lottery") suspend fun answerLottery(): ApiResponse<String>
}
