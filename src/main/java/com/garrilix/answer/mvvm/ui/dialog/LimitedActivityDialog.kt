/*
 * Popup for the limited activity that reports each of its three buttons to a Callback.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.content.Context
import android.view.View
import com.garrilix.answer.R
import com.lxj.xpopup.core.CenterPopupView

class LimitedActivityDialog(context: Context, private val callback: Callback) : CenterPopupView(context) {

    interface Callback {
        fun onClose()
        fun onRulesClick()
        fun onJoinClick()
    }

    override fun getImplLayoutId() = R.layout.dialog_limited_activity

    override fun onCreate() {
        // Only close dismisses the popup, and it does so before onClose runs.
        findViewById<View>(R.id.tv_close).setOnClickListener {
            dismiss()
            callback.onClose()
        }
        // Rules and join leave the popup open; dismissing it after them is up to the callback.
        findViewById<View>(R.id.tv_rules).setOnClickListener { callback.onRulesClick() }
        findViewById<View>(R.id.tv_join).setOnClickListener { callback.onJoinClick() }
    }
}
