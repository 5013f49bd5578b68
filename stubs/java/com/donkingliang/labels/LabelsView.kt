// Stand-in for LabelsView (com.donkingliang.labels), written from this project's calls: text labels that
// wrap into rows; selectType NONE, SINGLE (a tap on the selected label clears it) or SINGLE_IRREVOCABLY.
package com.donkingliang.labels

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrilix.hhcd.R

class LabelsView(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    fun interface OnLabelClickListener {
        fun onLabelClick(label: TextView, data: Any, position: Int)
    }

    private val selectType: Int
    private val gap = (8 * resources.displayMetrics.density).toInt()
    private var listener: OnLabelClickListener? = null

    init {
        // Only selectType is read from the attributes here, and label colours, background, padding
        // and spacing are fixed in code. The library's LabelsView reads those from attributes such
        // as labelTextColor, labelBackground, wordMargin and lineMargin.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LabelsView)
        selectType = a.getInt(R.styleable.LabelsView_selectType, NONE)
        a.recycle()
    }

    fun setLabels(labels: List<String>) {
        removeAllViews()
        labels.forEachIndexed { position, text ->
            val label = TextView(context)
            label.text = text
            label.setPadding(gap * 2, gap, gap * 2, gap)
            label.setTextColor(ColorStateList(arrayOf(SELECTED, intArrayOf()), intArrayOf(0xFFFFFFFF.toInt(), 0xFF333333.toInt())))
            label.background = StateListDrawable().apply {
                addState(SELECTED, chip(0xFFFF6A3D.toInt()))
                addState(intArrayOf(), chip(0xFFEEEEEE.toInt()))
            }
            label.setOnClickListener { onLabelClick(label, text, position) }
            addView(label)
        }
    }

    fun setSelects(vararg positions: Int) {
        select(if (selectType == NONE) -1 else positions.firstOrNull() ?: -1)
    }

    fun setOnLabelClickListener(listener: OnLabelClickListener) {
        this.listener = listener
    }

    private fun onLabelClick(label: TextView, data: String, position: Int) {
        if (selectType != NONE) {
            select(if (label.isSelected && selectType == SINGLE) -1 else position)
        }
        listener?.onLabelClick(label, data, position)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }

    private fun chip(color: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = gap * 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec)
        for (i in 0 until childCount) {
            val inner = if (width == Int.MAX_VALUE) width else width - paddingLeft - paddingRight
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
        }
        var usedWidth = 0
        val height = flow(width) { child, x, _ -> usedWidth = maxOf(usedWidth, x + child.measuredWidth) }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        flow(width) { child, x, y -> child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight) }
    }

    private fun flow(width: Int, place: (View, Int, Int) -> Unit): Int {
        val right = if (width == Int.MAX_VALUE) width else width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > right) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            place(child, x, y)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight + paddingBottom
    }

    private companion object {
        const val NONE = 0
        const val SINGLE = 1
        val SELECTED = intArrayOf(android.R.attr.state_selected)
    }
}
