/*
 * Loads pages of a column type's video list and posts each result as a ListState. page is public
 * so a caller that already holds some pages can set where loading continues, as
 * ToolVideoListFragment does from its arguments.
 */
package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.VideoItem
import com.garrilix.common.network.apiCall
import com.garrilix.mvvm.ext.ListState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoTypeListViewModel : ViewModel() {
    private val videoListResult = MutableLiveData<ListState<VideoItem>>()

    /** The last page loaded; the next load asks for the one after it. */
    var page = 0
    private var loadJob: Job? = null

    fun getVideoListResult(): LiveData<ListState<VideoItem>> = videoListResult

    /** Only the latest load answers: the page asks for its first page twice when it opens (initData, onResume). */
    fun getData(isRefresh: Boolean, type: String, pageSize: String) {
        // With page set to 3, a load-more asks for page 4. If that fails, page stays 3 and the
        // next try asks for 4 again, while a refresh always asks for 1.
        val next = if (isRefresh) 1 else page + 1
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = apiCall { videoList(type, next, pageSize) }
            val data = result.data
            if (data != null) page = next
            // Failures also post, with isSuccess false and an empty list, so an observer can clear
            // its own loading flag.
            videoListResult.value = ListState(isRefresh, data != null, data?.list.orEmpty(), data?.has_more == true, page, result.message)
        }
    }
}
