/*
 * Beans for the idiom page's responses. QuestionIdiomBean carries level progress (CgInfo), energy
 * (Live) and the current question. QuestionsBean holds that question's idioms, each a list of
 * grids, plus answer_str. Several fields are var and can be changed in place after parsing.
 */
package com.garrilix.common.bean.ccy

class QuestionIdiomBean(
    val cgInfo: CgInfo?,
    val live: Live?,
    val questions: QuestionsBean?,
    val level_rate_start: Int,
    val level_rate_end: Int,
    val withdraw_rate_start: Int,
    val withdraw_rate_end: Int,
    val isQuestion_red_record: Boolean,
    val level_video_switch: Int
) {
    /**
     * The counters declared var here (fastNum, remainingTime, partTime, cj_cd_time, sjjsb_time)
     * can be updated in place.
     */
    class CgInfo(
        var fastNum: Int,
        val gkList: List<Gk>?,
        var remainingTime: Int,
        var partTime: Int,
        val partTimeMax: Int,
        val adReward: AdReward?,
        val cj_surplus_count: Int,
        var cj_cd_time: Int,
        var sjjsb_time: Int,
        val isSign: Int,
        val distanceGk: Int,
        val cashMoney: String,
        val cgNum: Int
    )

    class AdReward(val cgLookSkipDayNum: Int, var cgLookSkipCd: Int, val gqNum: Int)

    /**
     * AnswerLevelAdapter reads gkStatus 2 as done and 1 as current. AnswerTxLevelDialog shows
     * currentGk.
     */
    class Gk(val withdraMsg: String?, val gkStatus: Int, val gkNum: Int, var currentGk: Int)

    class Live(var lives: Int, var next_live_time: Int)
}

class QuestionsBean(val id: Int, val question_num: Int, val idiom: List<IdiomCharsBean>?, val answer_str: String?)

class IdiomCharsBean(val grids: List<GridsBean>) {
    /**
     * AnswerIdiomAdapter lets isComplete override both isSpace and isSelect. isSelect and
     * isShowAnim are var and default to false.
     */
    class GridsBean(
        val id: Int,
        var idiom: String?,
        val isSpace: Boolean,
        val isComplete: Boolean,
        var isSelect: Boolean = false,
        var isShowAnim: Boolean = false
    )
}

/**
 * One answer-pad key made from one character, e.g. '山' gives idiom "山". isHide starts false.
 */
class AnswerKeyBean(c: Char) {
    val idiom: String = c.toString()
    var isHide = false
}

class AnswerResultBean(
    val isFinishCg: Boolean,
    val withdraw_rate_start: Int,
    val withdraw_rate_end: Int,
    val level_rate_start: Int,
    val level_rate_end: Int,
    val isQuestion_red_record: Boolean,
    val level_video_switch: Int
)

class RedPackageBean(val money: String)

class ErrorBean(val errMsg: String)

class UserInfoBean(val live: QuestionIdiomBean.Live)

/**
 * Every Cgrwtx field is nullable, so readers must handle a missing count or flag.
 */
class DailyTaskBean(val cgrwtx: Cgrwtx?) {
    class Cgrwtx(val finish_num: Int?, val need_num: Int?, val is_tx: Boolean?)
}

class SignResultBean(val gold: Int)
