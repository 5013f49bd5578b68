package com.garrilix.common.network

import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.model.walk.ToolWalkUserModel
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("api/user/mine")
    suspend fun mineInfo(): ToolWalkUserModel

    @GET("api/app/update")
    suspend fun checkUpdate(@Query("version_code") versionCode: String): ApiResponse<UpdateInfoBean>
}
