/*
 * Shows an XPopup confirm popup that uses the dialog_log_out_success layout, with its cancel
 * button hidden and outside taps handled by the builder settings. Confirming dismisses this view
 * and then runs confirmCallback. show returns the popup the builder built, not this instance.
 */
package com.garrilix.hhcd.ui.dialog

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.garrilix.hhcd.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class LogOutSuccessDialog(context: FragmentActivity, private val confirmCallback: () -> Unit) : CenterPopupView(context) {

    override fun show(): BasePopupView {
        // The asConfirm arguments are title, content, cancel text, confirm text, confirm listener,
        // a null cancel listener, isHideCancel = true, and the custom layout.
        val popupView = XPopup.Builder(context)
            .ਉ(false)
            .ળ(false)
            .asConfirm("注销成功", "", "", "",
                {
                    dismiss()
                    confirmCallback()
                },
                null, true, R.layout.dialog_log_out_success)
        // The builder only creates the popup, so it must be shown here before the caller receives
        // it.
        popupView.show()
        return popupView
    }

}
