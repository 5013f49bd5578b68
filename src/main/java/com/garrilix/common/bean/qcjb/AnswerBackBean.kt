/*
 * Gson shapes for two answer-page replies: answerBack's outres dialog data with a tip date, and
 * answerSignInfo's Result listing each day's gold with its sign and today marks.
 */
package com.garrilix.common.bean.qcjb

class AnswerBackBean(val outres: Outres) {
    /** [btn_type] is the action of the dialog's main button: ksp, qqd, qcj or txw. */
    class Outres(val is_show: Int, val title: String, val content: String, val btn_text: String, val btn_type: String, val tip_obj: TipObj)

    class TipObj(val date: String)
}

class AnswerSignInBean {
    class Result(val signed_finish: Boolean?, val daily_gold: List<Daily_gold>) {
        class Daily_gold(val day: Int, val gold: Int, val is_sign: Boolean, val is_today: Boolean)
    }
}
