/*
 * Builds a tab strip for a MagicIndicator and links it to a ViewPager2 in both directions. Tapping
 * a tab sets the pager's current item, and the pager's scroll and selection callbacks reach
 * TitleNavigator through the indicator. TitleNavigator is a horizontal scroll view over one row of
 * TextViews. It recolours the tabs on selection and draws the underline in dispatchDraw, sliding
 * it between neighbouring tabs using the scrollPosition and scrollOffset that onPageScrolled
 * stores.
 */
package com.garrilix.mvvm.ext

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.IPagerNavigator
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Tabs over [titles], read again on each navigator.notifyDataSetChanged(). With [adjustMode] the tabs
 * share the width, else they scroll; the selected tab is underlined [lineHeightDp] high.
 */
fun MagicIndicator.bindViewPager2(
    viewPager: ViewPager2,
    titles: List<String>,
    adjustMode: Boolean,
    lineHeightDp: Int,
    action: (Int) -> Unit = {}
) {
    // A tap only moves the pager, with its default smooth scroll. The pager's callback below then
    // reports the selection back, which recolours the tab.
    setNavigator(TitleNavigator(context, titles, adjustMode, lineHeightDp) { viewPager.currentItem = it })
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@bindViewPager2.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            this@bindViewPager2.onPageSelected(position)
            action(position)
        }
    })
}

@SuppressLint("ViewConstructor")
private class TitleNavigator(
    context: Context,
    private val titles: List<String>,
    private val adjustMode: Boolean,
    lineHeightDp: Int,
    private val onTitleClick: (Int) -> Unit
) : HorizontalScrollView(context), IPagerNavigator {
    private val row = LinearLayout(context)
    private val density = resources.displayMetrics.density
    private val lineHeight = lineHeightDp * density
    private val linePaint = Paint().apply { color = SELECTED_COLOR }
    private var selected = 0
    private var scrollPosition = 0
    private var scrollOffset = 0f

    init {
        isHorizontalScrollBarEnabled = false
        // Filling the viewport stretches the row to the scroll view's width, which the weighted
        // tabs need in order to share it. In scroll mode the row keeps the width of its content.
        isFillViewport = adjustMode
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    override fun notifyDataSetChanged() {
        row.removeAllViews()
        titles.forEachIndexed { position, title ->
            val tab = TextView(context)
            tab.text = title
            tab.textSize = 15f
            tab.gravity = Gravity.CENTER
            tab.setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
            tab.setOnClickListener { onTitleClick(position) }
            // A width of 0 with weight 1 splits the row evenly: four tabs in a 400 px row get 100
            // px each.
            val width = if (adjustMode) 0 else LinearLayout.LayoutParams.WRAP_CONTENT
            row.addView(tab, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, if (adjustMode) 1f else 0f))
        }
        // The old selection is clamped into the new range and applied again, so the new tabs get
        // their colours. With 3 titles a selection of 5 becomes 2. With no titles, -1 is raised to
        // 0, getChildAt returns null and nothing scrolls.
        onPageSelected(selected.coerceAtMost(titles.size - 1).coerceAtLeast(0))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        scrollPosition = position
        scrollOffset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        selected = position
        scrollPosition = position
        scrollOffset = 0f
        for (i in 0 until row.childCount) {
            val tab = row.getChildAt(i) as TextView
            tab.setTextColor(if (i == position) SELECTED_COLOR else NORMAL_COLOR)
            tab.typeface = if (i == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        // Posting the scroll means the tab's left edge and width are read after layout. The scroll
        // centres the tab: a tab at left 300 that is 80 px wide, in a 400 px view, scrolls to 300
        // - 160 = 140.
        row.getChildAt(position)?.let { post { smoothScrollTo(it.left - (width - it.width) / 2, 0) } }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val from = row.getChildAt(scrollPosition) ?: return
        val to = row.getChildAt(scrollPosition + 1) ?: from
        // The edges are interpolated between the two tabs: with from.left 0, to.left 100 and an
        // offset of 0.25, the line starts at 25. On the last tab, to falls back to from and the
        // line stays put.
        val left = from.left + (to.left - from.left) * scrollOffset
        val right = from.right + (to.right - from.right) * scrollOffset
        canvas.drawRect(left, height - lineHeight, right, height.toFloat(), linePaint)
    }

    private companion object {
        /**
         * These hex literals exceed Int.MAX_VALUE, so Kotlin types them as Long. toInt keeps the
         * same 32 bits as a colour int.
         */
        const val SELECTED_COLOR = 0xFFFF6A3D.toInt()
        const val NORMAL_COLOR = 0xFF666666.toInt()
    }
}
