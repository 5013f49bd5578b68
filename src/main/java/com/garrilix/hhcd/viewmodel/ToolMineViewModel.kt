/*
 * Loads the avatar and the user list from mineInfo, and checks for an update by version code. Each
 * answer is posted to its own LiveData.
 */
package com.garrilix.hhcd.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.model.walk.ToolWalkUserModel
import com.garrilix.common.network.Status
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.launch

class ToolMineViewModel : ViewModel() {
    val avatar = MutableLiveData<String>()
    val userList = MutableLiveData<List<ToolWalkUserModel.Result.MyList>>()
    /** null when the server knows no newer version. */
    val updateInfo = MutableLiveData<UpdateInfoBean?>()

    fun fetchData() {
        viewModelScope.launch {
            // A failed fetch posts nothing, so observers keep the last avatar and list.
            apiCall { mineInfo() }.data?.let {
                avatar.value = it.avatar
                userList.value = it.my_list
            }
        }
    }

    fun checkUpdate(versionCode: String) {
        viewModelScope.launch {
            val result = apiCall { checkUpdate(versionCode) }
            // Only a successful check posts, which may be null. A failed check leaves updateInfo
            // unchanged and does not call its observers.
            if (result.status == Status.SUCCESS) updateInfo.value = result.data
        }
    }
}
