// Stand-in for TitleBar (com.hjq.bar), written from this project's calls: a back control at the start that
// reports onLeftClick, and the android:title text in the middle.
package com.hjq.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Only the left click is reported in this stub. The library's OnTitleBarListener also reports
 * clicks on the title and on the right view.
 */
interface OnTitleBarListener {
    fun onLeftClick(titleBar: TitleBar) {}
}

class TitleBar(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: OnTitleBarListener? = null

    init {
        val density = resources.displayMetrics.density
        minimumHeight = (48 * density).toInt()
        val back = TextView(context)
        back.text = "‹"
        back.textSize = 28f
        back.gravity = Gravity.CENTER
        back.setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
        back.setOnClickListener { listener?.onLeftClick(this) }
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        val title = TextView(context)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.title))
        title.text = a.getString(0)
        a.recycle()
        title.textSize = 17f
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener) {
        this.listener = listener
    }
}
