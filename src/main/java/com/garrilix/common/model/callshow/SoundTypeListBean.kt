/*
 * Gson shape of the soundList and searchSounds replies: one page of sound rows plus has_more. Each
 * row also keeps isPlay, which the list adapter reads for its play mark.
 */
package com.garrilix.common.model.callshow

import com.garrilix.common.network.ApiResponse

class SoundTypeListBean : ApiResponse<SoundTypeListBean.Result>() {
    class Result(val data: Data) {
        class Data(val data: List<Data_2>, val has_more: Boolean) {
            class Data_2(val title: String, val audiourl: String) {
                var isPlay = false

                /** The same flag as isPlay. */
                var play: Boolean
                    /**
                     * The JvmName renames are required: play's setter would otherwise compile to
                     * setPlay, the JVM name isPlay's setter already has. With no backing field,
                     * Gson never reads or writes play.
                     */
                    @JvmName("getPlayFlag") get() = isPlay
                    @JvmName("setPlayFlag") set(value) {
                        isPlay = value
                    }
            }
        }
    }
}
