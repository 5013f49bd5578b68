/*
 * captchaFailed's reply: a nullable flag and its text, both null when absent.
 */
package com.garrilix.common.bean.qcjb

import com.garrilix.common.network.ApiResponse

class YiDunVerifyErrorBean : ApiResponse<YiDunVerifyErrorBean.Result>() {
    class Result {
        var captcha_verify_out: Boolean? = null
        var captcha_verify_out_text: String? = null
    }
}
