/*
 * Gson shape of walletInfo's reply: the balance, which accounts are bound, and withdrawal tiers,
 * each with an id, amount, status and verification needs. Field names must match the JSON keys, as
 * nothing remaps them; every field has a default, so a key the reply omits leaves null, false or
 * zero.
 */
package com.garrilix.common.bean.qcjb

import com.garrilix.common.network.ApiResponse

class AnswerWithdrawBean : ApiResponse<AnswerWithdrawBean.Result>() {
    class Result {
        var money: String? = null
        var bind_wx = false
        var bind_zfb = false
        var bmCgStatus = 0
        var lives: Int? = null
        var ctivity_rules_link: String? = null
        var level_withdraw: Level_withdraw? = null

        class Level_withdraw {
            var title: String? = null
            var desc: String? = null
            var rule_list: List<Rule_list>? = null
        }

        class Rule_list {
            var withdraw_id = 0
            var money: String? = null
            var title: String? = null
            var withdraw_status = 0
            var is_verify_phone = 0
            var is_verify_captcha = false
            var jlsp_num = 0
            var captcha_id: String? = null
            var verify_mode: String? = null
        }
    }
}
