/*
 * XPopup center dialogs for the answer page, all built on AnswerDialog, which fills title, text
 * and buttons from constructor values in onCreate. Subclasses decide what the main and second
 * buttons do, mostly by handing control back through lambdas given at construction. Every button
 * dismisses first, so the callbacks run while the popup is closing.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garrilix.answer.R
import com.garrilix.common.bean.ccy.QuestionIdiomBean
import com.garrilix.common.bean.ccy.RedPackageBean
import com.garrilix.common.bean.qcjb.AnswerBackBean
import com.garrilix.common.bean.qcjb.AnswerSignInBean
import com.lxj.xpopup.core.CenterPopupView

/** The answer page's dialogs: a title, a text, a main button and an optional second one; each button dismisses. */
abstract class AnswerDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val confirm: String,
    private val cancel: String? = null
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_answer

    override fun onCreate() {
        findViewById<TextView>(R.id.dialogTitleTv).text = title
        findViewById<TextView>(R.id.dialogContentTv).text = content
        findViewById<TextView>(R.id.dialogConfirmTv).apply {
            text = confirm
            setOnClickListener { dismiss(); onConfirm() }
        }
        // A null cancel leaves the second button at the layout's visibility and without a
        // listener.
        if (cancel != null) findViewById<TextView>(R.id.dialogCancelTv).apply {
            text = cancel
            visibility = View.VISIBLE
            setOnClickListener { dismiss(); onCancel() }
        }
    }

    abstract fun onConfirm()

    open fun onCancel() {}
}

class AnswerQYSignInDialog(
    context: Context,
    private val list: List<AnswerSignInBean.Result.Daily_gold>,
    private val onSign: (type: Int, day: Int) -> Unit
) : AnswerDialog(
    context, "每日签到领能量",
    list.joinToString("  ") { "第${it.day}天+${it.gold}" + if (it.is_sign) "✓" else "" },
    "签到", "关闭"
) {
    override fun onConfirm() {
        // Only today's entry is signed, always with type 1. If no entry has is_today, the button
        // just closes the dialog and nothing is sent.
        list.firstOrNull { it.is_today }?.let { onSign(1, it.day) }
    }
}

class AnswerTxLevelDialog(context: Context, gk: QuestionIdiomBean.Gk, private val onClose: () -> Unit) : AnswerDialog(
    context, "闯关提现", "闯到第${gk.gkNum}关${gk.withdraMsg.orEmpty()}\n已闯到第${gk.currentGk}关", "继续闯关"
) {
    override fun onConfirm() = onClose()
}

class AnswerLotteryPdRetainDialog(
    context: Context,
    type: Int = 1,
    private val onConfirmLeave: () -> Unit,
    private val onStay: () -> Unit
) : AnswerDialog(context, "暂离中", "现在离开将结束本次暂离，确定离开吗？", "继续等待", "离开") {
    override fun onConfirm() = onStay()

    override fun onCancel() = onConfirmLeave()
}

class AnswerCashPacketDialog(context: Context, bean: RedPackageBean, private val onClose: () -> Unit) :
    AnswerDialog(context, "闯关红包", "恭喜获得${bean.money}元", "收下") {
    override fun onConfirm() = onClose()
}

/** Offers the server's choice of action (ksp, qqd, qcj or txw) before leaving; leaving is "finish". */
class AnswerBackDialog(context: Context, private val outres: AnswerBackBean.Outres, private val onAction: (String) -> Unit) :
    AnswerDialog(context, outres.title, outres.content, outres.btn_text, "狠心离开") {
    /**
     * btn_type is passed on unchanged, and the second button always sends "finish", so the caller
     * handles both through one lambda.
     */
    override fun onConfirm() = onAction(outres.btn_type)

    override fun onCancel() = onAction("finish")
}
