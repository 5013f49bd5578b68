/*
 * Holds the search page's state as LiveData and loads the hot words and the search results. A
 * failed request posts nothing, so the previous hot words or results stay on screen.
 */
package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.model.callshow.SoundTypeListBean
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchSoundViewModel : ViewModel() {
    val clearVisible = MutableLiveData(false)
    /** True while the box is empty: the hot words show instead of the results. */
    val emptyVisible = MutableLiveData(true)
    val keyboardVisible = MutableLiveData(true)
    val searchText = MutableLiveData("")
    val hotSounds = MutableLiveData<List<String>>()
    val searchResults = MutableLiveData<List<SoundTypeListBean.Result.Data.Data_2>>()
    private var searchJob: Job? = null

    fun loadHotSounds() {
        viewModelScope.launch {
            apiCall { hotSounds() }.data?.let { hotSounds.value = it }
        }
    }

    /** Only the latest keyword's results are shown. */
    fun search(keyword: String) {
        // Cancelling the earlier search is what keeps a slow reply for an older keyword from
        // landing after the reply for a newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // The result list sits two levels down, at data.data of the reply's data.
            apiCall { searchSounds(keyword) }.data?.let { searchResults.value = it.data.data }
        }
    }
}
