// Stand-in for XPopup (com.lxj.xpopup), written from this project's calls: the builder hands its settings to the popup; animations are not played.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation

class XPopup {
    class Builder(context: Context?) {
        private var maxWidth = 0
        private var dismissOnBackPressed = true
        private var dismissOnTouchOutside = true

        /**
         * This stub ignores the animation. XPopup plays it as the popup shows and dismisses.
         */
        fun popupAnimation(animation: PopupAnimation) = this

        fun maxWidth(width: Int) = apply { maxWidth = width }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { dismissOnBackPressed = dismiss }

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { dismissOnTouchOutside = dismiss }

        fun asCustom(popupView: BasePopupView): BasePopupView = popupView.also {
            it.maxWidth = maxWidth
            it.dismissOnBackPressed = dismissOnBackPressed
            it.dismissOnTouchOutside = dismissOnTouchOutside
        }
    }
}
