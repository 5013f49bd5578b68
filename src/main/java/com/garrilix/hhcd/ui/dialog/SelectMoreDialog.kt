/*
 * Full-screen popup that lists titleList as selectable labels and pre-selects selectedIndex. Its
 * content block is pushed down by a multiple of the status bar height. Tapping a label reports
 * that label's position to confirmCallback and closes the popup. The close icon closes it without
 * any callback, so a caller sees no result when the user backs out.
 */
package com.garrilix.hhcd.ui.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.donkingliang.labels.LabelsView
import com.garrilix.hhcd.R
import com.lxj.xpopup.impl.FullScreenPopupView
import unnamed.StatusBarUtils

class SelectMoreDialog(
    context: Context,
    private val topMarginRatio: Float,
    private val titleList: ArrayList<String>,
    private val selectedIndex: Int,
    private val confirmCallback: ((Int) -> Unit)
) : FullScreenPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_select_more
    }

    override fun onCreate() {
        super.onCreate()
        val clMore = findViewById<ConstraintLayout>(R.id.clMore)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The offset scales the status bar height. For example, a 24px bar with topMarginRatio 2.5
        // gives 60.0, and toInt truncates any fraction. A ratio of 0 makes the block flush with
        // the top.
        val topMargin = StatusBarUtils.getStatusBarHeight(context) * topMarginRatio
        params.setMargins(0, topMargin.toInt(), 0, 0)
        clMore.layoutParams = params
        val labelsView = findViewById<LabelsView>(R.id.labelsView)
        labelsView.setLabels(titleList)
        // This only marks the initial selection. The callback fires on click, not when the
        // selection changes.
        labelsView.setSelects(selectedIndex)
        labelsView.setOnLabelClickListener { label, data, position ->
            confirmCallback.invoke(position)
            dismiss()
        }
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }
}
