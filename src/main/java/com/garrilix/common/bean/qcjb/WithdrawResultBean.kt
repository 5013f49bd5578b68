/*
 * withdraw's reply: an amount and tip texts, all nullable and left null when the server omits
 * them.
 */
package com.garrilix.common.bean.qcjb

import com.garrilix.common.network.ApiResponse

class WithdrawResultBean : ApiResponse<WithdrawResultBean.Result>() {
    class Result {
        var money: String? = null
        var withdraw_tips_title: String? = null
        var withdraw_tips: String? = null
        var message: String? = null
    }
}
