/*
 * Centre popup that warns about withdrawing from the privacy agreement and puts the app name from
 * AppInfoUtils into its subtitle. The cancel button calls confirmCallback with true, then
 * dismisses. The confirm button only dismisses, so the callback never runs from that button, and
 * no call ever passes false.
 */
package com.garrilix.hhcd.ui.dialog

import android.content.Context
import android.widget.TextView
import com.hjq.shape.view.ShapeTextView
import com.garrilix.hhcd.R
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AppInfoUtils

class WithdrawPrivacyDialog(
    context: Context,
    private val confirmCallback: ((cancel: Boolean) -> Unit)
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_withdraw_confirm

    override fun onCreate() {
        super.onCreate()
        val subTitle = findViewById<TextView>(R.id.tv_sub_title)
        val appName = AppInfoUtils.getAppName(context)
        subTitle.text =
            "如您撤回隐私协议，$appName" + "将无法继续\n" +
                    "为您提供服务，请您慎重考虑！"

        findViewById<ShapeTextView>(R.id.tvCancel).setOnClickListener {
            // The callback runs before dismiss, so the caller acts while the popup is still shown.
            confirmCallback.invoke(true)
            dismiss()
        }
        // This only closes the popup, and confirmCallback is not invoked.
        findViewById<ShapeTextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
        }

    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getPopupWidth(): Int {
        return 0
    }
}
