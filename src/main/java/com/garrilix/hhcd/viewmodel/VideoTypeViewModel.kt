package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.ColumnsBean
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.launch

/** The video page's columns: the same column request as the sound page's. */
class VideoTypeViewModel : ViewModel() {
    private val listData = MutableLiveData<ColumnsBean>()

    fun getlistData(): LiveData<ColumnsBean> = listData

    fun getData(page: String, size: String) {
        viewModelScope.launch {
            apiCall { soundColumns(page, size) }.data?.let { listData.value = it }
        }
    }
}
