/*
 * Exposes the inherited column LiveData and loader under other names. Both members only forward to
 * them.
 */
package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.LiveData
import com.garrilix.common.bean.ColumnsBean

/** The video page's columns: the same column request as the sound page's. */
class VideoTypeViewModel : SoundTypeViewModel() {

    fun getlistData(): LiveData<ColumnsBean> = soundTypes()

    fun getData(page: String, size: String) = loadSoundTypes(page, size)
}
