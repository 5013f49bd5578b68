package com.garrilix.common.network

import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.ccy.AnswerResultBean
import com.garrilix.common.bean.ccy.DailyTaskBean
import com.garrilix.common.bean.ccy.QuestionIdiomBean
import com.garrilix.common.bean.ccy.RedPackageBean
import com.garrilix.common.bean.ccy.SignResultBean
import com.garrilix.common.bean.ccy.UserInfoBean
import com.garrilix.common.bean.qcjb.AnswerBackBean
import com.garrilix.common.bean.qcjb.AnswerSignInBean
import com.garrilix.common.model.walk.ToolWalkUserModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @GET("api/user/mine")
    suspend fun mineInfo(): ToolWalkUserModel

    @GET("api/app/update")
    suspend fun checkUpdate(@Query("version_code") versionCode: String): ApiResponse<UpdateInfoBean>

    @GET("api/answer/question") suspend fun answerQuestion(): ApiResponse<QuestionIdiomBean>
    @FormUrlEncoded @POST("api/answer/submit") suspend fun submitAnswer(@Field("question_id") questionId: String, @Field("question_num") questionNum: String, @Field("status") status: String): ApiResponse<AnswerResultBean>
    @POST("api/answer/quick_pass") suspend fun quickPass(): ApiResponse<Any>
    @FormUrlEncoded @POST("api/answer/red_pack") suspend fun openLevelRedPack(@Field("index") index: String): ApiResponse<RedPackageBean>
    @GET("api/answer/sign_info") suspend fun answerSignInfo(): ApiResponse<AnswerSignInBean.Result>
    @FormUrlEncoded @POST("api/answer/sign") suspend fun answerSignIn(@Field("type") type: Int, @Field("day") day: Int): ApiResponse<SignResultBean>
    @GET("api/answer/back") suspend fun answerBack(): ApiResponse<AnswerBackBean>
    @FormUrlEncoded @POST("api/answer/withdraw") suspend fun answerWithdraw(@Field("date") date: String): ApiResponse<Any>
    @GET("api/answer/user") suspend fun answerUserInfo(): ApiResponse<UserInfoBean>
    @GET("api/answer/daily_task") suspend fun answerDailyTask(): ApiResponse<DailyTaskBean>
    @POST("api/answer/continue") suspend fun answerContinue(): ApiResponse<Any>
    @POST("api/answer/lottery") suspend fun answerLottery(): ApiResponse<String>
}
