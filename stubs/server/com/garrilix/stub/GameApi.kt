// Part of the stand-in for the app's server (StubServer.kt): the answer game's endpoints (a game's server, plain, keeping a little state in memory).
package com.garrilix.stub

import java.time.LocalDate

/**
 * The stand-in server's endpoints for the 1000-answer game. It keeps one player's state in memory: levels
 * passed, energy (the wallet's lives), quick passes, video skips, lottery draws, the pause a draw starts, sign-in and red packs.
 * Each question is a chain of idioms, each starting with the last character of the one before (that cell
 * is shared), with some characters left blank; the keys are the blanks' characters and a few others.
 */
object GameApi : Feature {
    private val data = StubServer.data("game")
    private fun num(name: String) = data[name].asInt
    private val questions = data["questions"].asJsonArray.map { it.asJsonObject }

    var passed = 0
    /** The user's energy: one value with the wallet's lives. */
    private var lives: Int
        get() = WalletApi.wallet["lives"].asInt
        set(value) = WalletApi.wallet.addProperty("lives", value)
    private var liveAt = 0L
    var fastNum = 0
    var skipLeft = 0
    private var skipCdUntil = 0L
    private var drawsLeft = 0
    private var drawCdUntil = 0L
    private var pauseUntil = 0L
    private var speedUntil = 0L
    var sessionEnd = 0L
    var signedDays = 0
    private var signedToday = false
    private val redPacksTaken = HashSet<Int>()
    private var backShown = false
    private var withdrawn = false

    init {
        reset()
    }

    fun reset() {
        passed = 0
        lives = num("lives")
        liveAt = now() + num("live_seconds") * 1000L
        fastNum = num("fast_num")
        skipLeft = num("skip_day_num")
        drawsLeft = num("cj_count")
        skipCdUntil = 0
        drawCdUntil = 0
        pauseUntil = 0
        speedUntil = 0
        sessionEnd = now() + num("session_seconds") * 1000L
        signedDays = 0
        signedToday = false
        redPacksTaken.clear()
        backShown = false
        withdrawn = false
    }

    private fun now() = System.currentTimeMillis()

    private fun secondsTo(time: Long) = ((time - now()).coerceAtLeast(0) / 1000).toInt()

    /** The next stage's level, or this level when it ends a stage. */
    private fun stageEnd(every: Int) = if (passed > 0 && passed % every == 0) passed else (passed / every + 1) * every

    private fun live(): Map<String, Int> {
        while (lives < num("max_lives") && now() >= liveAt) {
            lives++
            liveAt += num("live_seconds") * 1000L
        }
        if (lives >= num("max_lives")) liveAt = now() + num("live_seconds") * 1000L
        return mapOf("lives" to lives, "next_live_time" to if (lives < num("max_lives")) secondsTo(liveAt) else 0)
    }

    private fun rates(): Map<String, Any> {
        val red = stageEnd(num("red_pack_every"))
        val withdraw = stageEnd(num("withdraw_every"))
        return mapOf(
            "level_rate_start" to passed, "level_rate_end" to red,
            "withdraw_rate_start" to passed, "withdraw_rate_end" to withdraw,
            "isQuestion_red_record" to (red in redPacksTaken), "level_video_switch" to num("red_pack_video")
        )
    }

    private fun question(): Map<String, Any> {
        val q = questions[passed % questions.size]
        val blanks = LinkedHashMap<Int, Char>()
        val idioms = q["idioms"].asJsonArray.mapIndexed { i, entry ->
            val parts = entry.asJsonArray
            val word = parts[0].asString
            val blankAt = parts.drop(1).map { it.asInt }.toSet()
            mapOf("grids" to word.mapIndexed { j, ch ->
                val id = if (i > 0 && j == 0) (i - 1) * 4 + 3 else i * 4 + j
                val blank = j in blankAt || id in blanks
                if (blank) blanks[id] = ch
                mapOf("id" to id, "idiom" to if (blank) "" else ch.toString(), "isSpace" to blank, "isComplete" to false)
            })
        }
        val keys = (blanks.values + q["extra"].asString.toList()).shuffled(java.util.Random(passed.toLong()))
        return mapOf(
            "id" to passed % questions.size + 1, "question_num" to passed + 1,
            "idiom" to idioms, "answer_str" to keys.joinToString("")
        )
    }

    private fun cgInfo(): Map<String, Any> = mapOf(
        "fastNum" to fastNum,
        "gkList" to (maxOf(1, passed - 1)..maxOf(1, passed - 1) + 4).map {
            mapOf(
                "gkNum" to it, "gkStatus" to if (it <= passed) 2 else if (it == passed + 1) 1 else 0,
                "withdraMsg" to if (it % num("withdraw_every") == 0) "可提现${data["cash_money"].asString}元" else ""
            )
        },
        "remainingTime" to secondsTo(sessionEnd),
        "partTime" to secondsTo(pauseUntil), "partTimeMax" to num("pause_seconds"),
        "adReward" to mapOf("cgLookSkipDayNum" to skipLeft, "cgLookSkipCd" to secondsTo(skipCdUntil), "gqNum" to 1),
        "cj_surplus_count" to drawsLeft, "cj_cd_time" to secondsTo(drawCdUntil), "sjjsb_time" to secondsTo(speedUntil),
        "isSign" to if (signedToday) 1 else 0,
        "distanceGk" to (num("cash_levels") - passed).coerceAtLeast(0),
        "cashMoney" to data["cash_money"].asString, "cgNum" to passed
    )

    private fun fail(message: String): Nothing = throw ApiError(400, message)

    private fun paused() = now() < pauseUntil

    override fun routes(): Map<String, (Call) -> Any?> = mapOf(
        "api/answer/question" to { _ ->
            mapOf("cgInfo" to cgInfo(), "live" to live(), "questions" to question()) + rates()
        },
        "api/answer/submit" to { call ->
            if (call.intParam("question_num") != passed + 1) fail("本题已提交")
            if (call.param("status") == "1") {
                if (skipLeft <= 0 || now() < skipCdUntil) fail("暂时不能跳过")
                skipLeft--
                skipCdUntil = now() + num("skip_cd") * 1000L
            }
            passed++
            mapOf("isFinishCg" to (passed >= num("cash_levels") || now() >= sessionEnd)) + rates()
        },
        "api/answer/quick_pass" to { _ ->
            live()
            if (fastNum <= 0) fail("快速闯关次数已用完")
            if (lives <= 0 && !paused()) fail("能量值不足!")
            fastNum--
            if (lives > 0) lives--
            passed++
            mapOf("fastNum" to fastNum)
        },
        "api/answer/red_pack" to { call ->
            val stage = stageEnd(num("red_pack_every"))
            // The page names the stage's pack by the levels passed (after an answer) or by the loaded question's number.
            if (call.intParam("index") - passed !in 0..1 || passed != stage) fail("没有可开的红包")
            if (!redPacksTaken.add(stage)) fail("红包已领取")
            mapOf("money" to data["red_pack_money"].asString)
        },
        "api/answer/sign_info" to { _ ->
            mapOf("signed_finish" to signedToday, "daily_gold" to data["daily_gold"].asJsonArray.mapIndexed { i, gold ->
                mapOf("day" to i + 1, "gold" to gold.asInt, "is_sign" to (i < signedDays), "is_today" to (!signedToday && i == signedDays))
            })
        },
        "api/answer/sign" to { call ->
            val gold = data["daily_gold"].asJsonArray
            if (signedToday || signedDays >= gold.size()) fail("今日已签到")
            if (call.intParam("day") != signedDays + 1) fail("签到天数不对")
            val reward = gold[signedDays].asInt
            live()
            lives += reward
            signedDays++
            signedToday = true
            mapOf("gold" to reward)
        },
        "api/answer/back" to { _ ->
            val offer = when {
                backShown -> null
                skipLeft > 0 -> listOf("看视频直接过关", "还有${skipLeft}次看视频过关的机会", "ksp")
                !signedToday -> listOf("去签到", "今天还没签到，签到领能量", "qqd")
                drawsLeft > 0 -> listOf("去抽奖", "还有${drawsLeft}次抽奖机会", "qcj")
                passed >= num("withdraw_every") && !withdrawn -> listOf("去提现", "已闯到提现关卡，可以提现了", "txw")
                else -> null
            }
            backShown = true
            mapOf("outres" to mapOf(
                "is_show" to if (offer == null) 0 else 1, "title" to "确定离开吗？",
                "content" to offer?.get(1).orEmpty(), "btn_text" to offer?.get(0).orEmpty(), "btn_type" to offer?.get(2).orEmpty(),
                "tip_obj" to mapOf("date" to LocalDate.now().toString())
            ))
        },
        "api/answer/withdraw" to { call ->
            if (call.param("date") != LocalDate.now().toString()) fail("提现日期不对")
            if (passed < num("withdraw_every") || withdrawn) fail("暂无可提现的金额")
            withdrawn = true
            mapOf("money" to data["cash_money"].asString)
        },
        "api/answer/user" to { _ -> mapOf("live" to live()) },
        "api/answer/daily_task" to { _ ->
            val need = num("withdraw_every")
            mapOf("cgrwtx" to mapOf("finish_num" to minOf(passed, need), "need_num" to need, "is_tx" to withdrawn))
        },
        "api/answer/continue" to { _ ->
            live()
            lives++
            mapOf("lives" to lives)
        },
        "api/answer/lottery" to { _ ->
            if (drawsLeft <= 0) fail("今日抽奖次数已用完")
            if (now() < drawCdUntil) fail("抽奖冷却中")
            val prizes = data["prizes"].asJsonArray
            val prize = prizes[(num("cj_count") - drawsLeft) % prizes.size()].asString
            drawsLeft--
            drawCdUntil = now() + num("cj_cd") * 1000L
            pauseUntil = now() + num("pause_seconds") * 1000L
            if (prize.startsWith("能量")) {
                live()
                lives++
            } else speedUntil = now() + 60_000L
            prize
        }
    )
}
