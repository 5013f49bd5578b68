// Part of the stand-in for the app's server (StubServer.kt): the wallet endpoints (balance, accounts, withdrawals; state kept in memory).
package com.garrilix.stub

import com.google.gson.JsonObject
import java.util.Locale

/** The stand-in server's endpoints for the wallet page, over one user's wallet kept in memory. */
object WalletApi : Feature {
    lateinit var wallet: JsonObject
        private set
    private var captchaFailures = 0

    init {
        reset()
    }

    /** Puts the wallet back as the data file has it. */
    fun reset() {
        wallet = StubServer.data("wallet")
        captchaFailures = 0
    }

    private val rules get() = wallet["level_withdraw"].asJsonObject["rule_list"].asJsonArray.map { it.asJsonObject }

    private var balance: Double
        get() = wallet["money"].asDouble
        set(value) = wallet.addProperty("money", String.format(Locale.ROOT, "%.2f", value))

    override fun routes(): Map<String, (Call) -> Any?> = mapOf(
        "api/wallet/info" to { call ->
            wallet.deepCopy().apply { addProperty("ctivity_rules_link", call.link(this["ctivity_rules_link"].asString)) }
        },
        "api/wallet/withdraw" to { call ->
            val rule = rules.firstOrNull { it["withdraw_id"].asString == call.param("withdraw_id") && it["withdraw_status"].asInt == 2 }
                ?: throw ApiError(400, "该档位不可提现")
            val money = rule["money"].asDouble
            if (money > balance) throw ApiError(400, "账户余额不足")
            when (call.param("step")) {
                "1" -> mapOf("money" to rule["money"].asString)
                "2" -> {
                    balance -= money
                    rule.addProperty("withdraw_status", 3)
                    mapOf("money" to rule["money"].asString, "withdraw_tips_title" to "提现成功", "withdraw_tips" to "预计24小时内到账")
                }
                else -> throw ApiError(400, "参数 step 不对")
            }
        },
        "api/wallet/bind_wx" to { call -> call.param("code").isNotEmpty().also { if (it) wallet.addProperty("bind_wx", true) } },
        "api/wallet/bind_zfb" to { call -> call.param("auth_code").isNotEmpty().also { if (it) wallet.addProperty("bind_zfb", true) } },
        "api/wallet/verify_phone" to { call ->
            val verified = call.param("phone").length == 11 && call.param("token").isNotEmpty()
            if (verified) rules.forEach { it.addProperty("is_verify_phone", 0) }
            verified
        },
        "api/wallet/captcha" to { call ->
            val id = call.param("captcha_id")
            mapOf("result" to (captchaFailures < wallet["captcha_tries"].asInt && call.param("validate").isNotEmpty() &&
                rules.any { it["captcha_id"]?.asString == id }))
        },
        "api/wallet/captcha_failed" to {
            captchaFailures++
            val out = captchaFailures >= wallet["captcha_tries"].asInt
            mapOf("captcha_verify_out" to out, "captcha_verify_out_text" to if (out) "验证失败次数过多，请明天再试" else "")
        },
        "api/wallet/join_activity" to {
            if (wallet["bmCgStatus"].asInt != 1) throw ApiError(400, "活动未开启")
            wallet.addProperty("bmCgStatus", 2)
            "1"
        },
        "api/wallet/free_energy" to {
            wallet.addProperty("lives", wallet["lives"].asInt + wallet["free_lives"].asInt)
            mapOf("lives" to wallet["lives"].asInt)
        }
    )
}
