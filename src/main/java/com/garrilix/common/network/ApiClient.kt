/*
 * Builds the Retrofit service that ApiService describes and turns every call into a NetworkResult.
 * apiCall reads ApiClient.api on each call, so a changed http.server property takes effect on the
 * next call while an unchanged one reuses the cached service; all services share one lazily made
 * OkHttpClient.
 */
package com.garrilix.common.network

import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object ApiClient {
    /** Used when the system property http.server does not name the server. */
    private const val DEFAULT_SERVER = "http://127.0.0.1:8080/"

    val okHttp: OkHttpClient by lazy { OkHttpClient() }
    /**
     * The last built service, paired with the base URL it was built for.
     */
    private var service: Pair<String, ApiService>? = null

    /**
     * Ends in exactly one slash, as Retrofit needs: a value ending in two slashes is cut back to
     * one.
     */
    private val baseUrl: String
        get() = (System.getProperty("http.server") ?: DEFAULT_SERVER).trimEnd('/') + "/"

    val api: ApiService
        /**
         * The lock makes the check and the store of service one step.
         */
        @Synchronized get() {
            val url = baseUrl
            service?.let { if (it.first == url) return it.second }
            return Retrofit.Builder().baseUrl(url).client(okHttp)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiService::class.java).also { service = url to it }
        }
}

suspend fun <T> apiCall(block: suspend ApiService.() -> ApiResponse<T>): NetworkResult<T> = try {
    val response = ApiClient.api.block()
    if (response.code == 0) NetworkResult.success(response.result) else NetworkResult.error(response.msg)
} catch (e: CancellationException) {
    throw e
} catch (e: HttpException) {
    // Takes msg from the error body when that parses as the envelope; a missing or unparsable body
    // falls back to a text carrying the HTTP status code.
    val body = e.response()?.errorBody()?.string()
    val msg = runCatching { Gson().fromJson(body, ApiResponse::class.java).msg }.getOrNull()
    NetworkResult.error(msg ?: "服务器错误(${e.code()})")
} catch (e: IOException) {
    NetworkResult.error("网络连接失败")
} catch (e: Exception) {
    NetworkResult.error(e.message)
}
