package com.garrilix.common.network

import com.garrilix.common.bean.ColumnsBean
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.VideoListBean
import com.garrilix.common.model.callshow.SoundTypeListBean
import com.garrilix.common.model.walk.ToolWalkUserModel
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("api/user/mine")
    suspend fun mineInfo(): ToolWalkUserModel

    @GET("api/app/update")
    suspend fun checkUpdate(@Query("version_code") versionCode: String): ApiResponse<UpdateInfoBean>

    @GET("api/sound/columns")
    suspend fun soundColumns(@Query("page") page: String, @Query("size") size: String): ApiResponse<ColumnsBean>

    @GET("api/sound/list")
    suspend fun soundList(@Query("type") type: String, @Query("page") page: Int, @Query("size") size: String): SoundTypeListBean

    @GET("api/sound/hot")
    suspend fun hotSounds(): ApiResponse<List<String>>

    @GET("api/sound/search")
    suspend fun searchSounds(@Query("keyword") keyword: String): SoundTypeListBean

    @GET("api/video/list")
    suspend fun videoList(
        @Query("targetid") type: String,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: String
    ): ApiResponse<VideoListBean>
}
