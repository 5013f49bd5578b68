/*
 * Popup confirming a finished withdrawal. It shows the amount, the account kind and the server's
 * tips, and can send the user back to answering.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garrilix.answer.R
import com.lxj.xpopup.core.CenterPopupView

class WithdrawAccountDialog(
    context: Context,
    private val money: String,
    private val withdrawTipsTitle: String,
    private val withdrawTips: String,
    private val withdrawType: Int,
    private val onGoAnswer: () -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_withdraw_account

    override fun onCreate() {
        // money is shown as given with 元 appended, so "0.3" shows 0.3元.
        findViewById<TextView>(R.id.tv_money).text = "${money}元"
        // withdrawType 2 picks one account text, and every other value gets the other one.
        findViewById<TextView>(R.id.tv_account).text = if (withdrawType == 2) "已提现到支付宝" else "已提现到微信"
        findViewById<TextView>(R.id.tv_tips_title).text = withdrawTipsTitle
        findViewById<TextView>(R.id.tv_tips).text = withdrawTips
        findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        // Dismisses before onGoAnswer, so the popup is already closing when the caller moves on.
        findViewById<View>(R.id.tv_go_answer).setOnClickListener {
            dismiss()
            onGoAnswer()
        }
    }
}
