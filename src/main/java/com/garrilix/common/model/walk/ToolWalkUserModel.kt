/*
 * mineInfo's reply: an avatar string and a list of title and url pairs.
 */
package com.garrilix.common.model.walk

import com.garrilix.common.network.ApiResponse

class ToolWalkUserModel : ApiResponse<ToolWalkUserModel.Result>() {
    class Result(val avatar: String, val my_list: List<MyList>) {
        class MyList(val title: String, val url: String)
    }
}
