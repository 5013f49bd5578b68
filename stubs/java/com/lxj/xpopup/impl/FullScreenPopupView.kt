// Stand-in for XPopup's FullScreenPopupView (com.lxj.xpopup.impl), written from this project's calls: its
// layout sits at the top of the popup, a FrameLayout.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.Gravity
import com.lxj.xpopup.core.BasePopupView

abstract class FullScreenPopupView(context: Context) : BasePopupView(context, Gravity.TOP)
