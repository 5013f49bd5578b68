/*
 * Loads the sound columns for a page and size and posts them; a failed request posts nothing. Each
 * call launches its own request, so when several are in flight the last to answer sets the value.
 */
package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.ColumnsBean
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.launch

open class SoundTypeViewModel : ViewModel() {
    private val types = MutableLiveData<ColumnsBean>()

    fun soundTypes(): LiveData<ColumnsBean> = types

    fun loadSoundTypes(page: String, size: String) {
        viewModelScope.launch {
            apiCall { soundColumns(page, size) }.data?.let { types.value = it }
        }
    }
}
