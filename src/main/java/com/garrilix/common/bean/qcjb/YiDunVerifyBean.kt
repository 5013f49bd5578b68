/*
 * verifyCaptcha's reply; result stays null when the server sends no verdict.
 */
package com.garrilix.common.bean.qcjb

import com.garrilix.common.network.ApiResponse

class YiDunVerifyBean : ApiResponse<YiDunVerifyBean.Result>() {
    class Result {
        var result: Boolean? = null
    }
}
