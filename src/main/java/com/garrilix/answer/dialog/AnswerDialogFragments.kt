/*
 * Dialog fragments of the answer page that share one layout. AnswerDialogFragment fills the title,
 * text and two buttons from texts() when its view is created, and each button dismisses before its
 * callback runs. Subclasses only supply the four texts and the confirm action.
 * TxTaskDialogFragment reports every dismissal, and RandomRedPackDialogFragment reads its title
 * and button label from its arguments.
 */
package com.garrilix.answer.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrilix.answer.R

/** The answer page's dialog fragments, on the layout of its dialogs: title, text, main and second button. */
abstract class AnswerDialogFragment : DialogFragment() {
    /** Title, text, main button and the second button (null for none). */
    abstract fun texts(): List<String?>

    abstract fun onConfirm()

    open fun onCancelClick() {}

    fun isShowing() = dialog?.isShowing == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_answer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val texts = texts()
        // The id order must match texts(): index 0 is the title, 1 the text, 2 the main button and
        // 3 the second button. A list shorter than four throws IndexOutOfBoundsException here.
        listOf(R.id.dialogTitleTv, R.id.dialogContentTv, R.id.dialogConfirmTv, R.id.dialogCancelTv).forEachIndexed { i, id ->
            view.findViewById<TextView>(id).apply {
                text = texts[i]
                // Views are only ever made visible, never hidden. A null text leaves its view at
                // the layout's own visibility.
                if (texts[i] != null) visibility = View.VISIBLE
            }
        }
        // dismiss is requested before the callback runs, so the callback runs while the dialog is
        // already closing.
        view.findViewById<View>(R.id.dialogConfirmTv).setOnClickListener { dismiss(); onConfirm() }
        view.findViewById<View>(R.id.dialogCancelTv).setOnClickListener { dismiss(); onCancelClick() }
    }
}

/** A withdraw stage is reached; however it is closed, the callback runs. */
class TxTaskDialogFragment : AnswerDialogFragment() {
    /**
     * Kept only in memory, so a fragment the system recreates comes back without this callback.
     */
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun show(manager: FragmentManager, tag: String, cancelable: Boolean) {
        // This decides whether back and outside taps may close the dialog.
        isCancelable = cancelable
        show(manager, tag)
    }

    override fun texts() = listOf("提现任务达成", "恭喜闯到提现关卡！\n返回首页即可提现", "继续闯关", null)

    override fun onConfirm() {}

    /**
     * Runs on every way out: either button, and also back or an outside tap when cancelable. The
     * callback therefore fires once per dismissal, including after onConfirm.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.invoke()
    }

    companion object {
        fun newInstance() = TxTaskDialogFragment()
    }
}

/** The unopened level red pack; with needVideo it opens after a video. */
class RandomRedPackDialogFragment : AnswerDialogFragment() {
    interface Listener {
        fun onClose()
        fun onOpen()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show(manager: FragmentManager, tag: String, title: String, needVideo: Boolean) {
        // Arguments must be set before the view is created, because texts() reads them with
        // requireArguments. If the dialog is shown through the inherited show(manager, tag) alone,
        // there are no arguments and texts() throws.
        arguments = bundleOf("title" to title, "needVideo" to needVideo)
        // Not cancelable, so back and outside taps cannot close it. The user leaves through the
        // buttons, which reach onOpen or onClose.
        isCancelable = false
        show(manager, tag)
    }

    override fun texts() = listOf(
        requireArguments().getString("title"), "恭喜获得一个红包",
        if (requireArguments().getBoolean("needVideo")) "看视频开红包" else "开红包", "关闭"
    )

    override fun onConfirm() {
        listener?.onOpen()
    }

    override fun onCancelClick() {
        listener?.onClose()
    }

    companion object {
        fun newInstance() = RandomRedPackDialogFragment()
    }
}

/**
 * Explains how to play. Its single button only closes the dialog.
 */
class IdiomGuideDialogFragment : AnswerDialogFragment() {
    override fun texts() = listOf(
        "玩法说明",
        "1. 点选空白格子，再点下方的字填入。\n2. 点已填的格子可取消，字会回到下方。\n3. 填满所有成语即闯过本关，闯关可得红包和提现机会。",
        "知道了", null
    )

    override fun onConfirm() {}

    companion object {
        fun newInstance() = IdiomGuideDialogFragment()
    }
}
