/*
 * Loads pages of a sound type's list and posts each result as a ListState, ready for parseState to
 * apply. page changes only when a load succeeds.
 */
package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.model.callshow.SoundTypeListBean
import com.garrilix.common.network.apiCall
import com.garrilix.mvvm.ext.ListState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SoundTypeListViewModel : ViewModel() {
    private val sounds = MutableLiveData<ListState<SoundTypeListBean.Result.Data.Data_2>>()
    /** The last page loaded; a refresh loads page 1 again. */
    private var page = 0
    private var loadJob: Job? = null

    fun soundList(): LiveData<ListState<SoundTypeListBean.Result.Data.Data_2>> = sounds

    /** Only the latest load answers: the page asks for its first page twice when it opens (initData, onResume). */
    fun loadSounds(isRefresh: Boolean, type: String, pageSize: String) {
        // With page at 2, a load-more asks for page 3, and a refresh always asks for page 1. If
        // page 3 fails, page stays 2 and the next try asks for 3 again.
        val next = if (isRefresh) 1 else page + 1
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = apiCall { soundList(type, next, pageSize) }
            val data = result.data?.data
            if (data != null) page = next
            // A failed load still posts, with isSuccess false, an empty list, hasMore false, the
            // unchanged page and the server message. That lets observers end their refresh or
            // load-more state.
            sounds.value = ListState(isRefresh, data != null, data?.data.orEmpty(), data?.has_more == true, page, result.message)
        }
    }
}
