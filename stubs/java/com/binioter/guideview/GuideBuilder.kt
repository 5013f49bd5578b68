// Stand-in for GuideView (com.binioter.guideview), written from this project's calls: a dimmed layer over
// the activity's content with a rounded hole around the target view and the components placed beside it.
package com.binioter.guideview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

interface Component {
    fun getView(inflater: LayoutInflater): View

    /** One of the ANCHOR_ constants: the side of the target the view goes on. */
    fun getAnchor(): Int

    /** One of the FIT_ constants: how the view lines up along that side. */
    fun getFitPosition(): Int

    /** In dp. */
    fun getXOffset(): Int

    /** In dp. */
    fun getYOffset(): Int

    companion object {
        const val ANCHOR_LEFT = 1
        const val ANCHOR_RIGHT = 2
        const val ANCHOR_BOTTOM = 3
        const val ANCHOR_TOP = 4
        const val ANCHOR_OVER = 5
        const val FIT_START = 16
        const val FIT_END = 32
        const val FIT_CENTER = 48
    }
}

class GuideBuilder {
    interface OnVisibilityChangedListener {
        fun onShown()
        fun onDismiss()
    }

    internal lateinit var target: View
    internal var alpha = 150
    internal var corner = 0
    internal val padding = IntArray(4)
    internal var autoDismiss = true
    internal var listener: OnVisibilityChangedListener? = null
    internal val components = ArrayList<Component>()

    fun setTargetView(view: View) = apply { target = view }

    fun setAlpha(alpha: Int) = apply { this.alpha = alpha }

    fun setHighTargetCorner(corner: Int) = apply { this.corner = corner }

    fun setHighTargetPaddingLeft(padding: Int) = apply { this.padding[0] = padding }

    fun setHighTargetPaddingTop(padding: Int) = apply { this.padding[1] = padding }

    fun setHighTargetPaddingRight(padding: Int) = apply { this.padding[2] = padding }

    fun setHighTargetPaddingBottom(padding: Int) = apply { this.padding[3] = padding }

    fun setAutoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener) = apply { this.listener = listener }

    fun addComponent(component: Component) = apply { components.add(component) }

    fun createGuide() = Guide(this)
}

class Guide internal constructor(private val builder: GuideBuilder) {
    private var layer: View? = null

    fun show(activity: Activity?) {
        if (activity == null || layer != null) return
        val mask = Mask(activity)
        builder.components.forEach { component ->
            val view = component.getView(activity.layoutInflater)
            view.tag = component
            mask.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
        mask.setOnClickListener { if (builder.autoDismiss) dismiss() }
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layer = mask
        builder.listener?.onShown()
    }

    fun dismiss() {
        val mask = layer ?: return
        layer = null
        (mask.parent as? ViewGroup)?.removeView(mask)
        builder.listener?.onDismiss()
    }

    private inner class Mask(context: Context) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val path = Path()

        init {
            setWillNotDraw(false)
        }

        private fun hole(): RectF {
            val target = IntArray(2).also { builder.target.getLocationInWindow(it) }
            val self = IntArray(2).also { getLocationInWindow(it) }
            val left = (target[0] - self[0]).toFloat()
            val top = (target[1] - self[1]).toFloat()
            val p = builder.padding
            return RectF(left - p[0], top - p[1], left + builder.target.width + p[2], top + builder.target.height + p[3])
        }

        override fun onDraw(canvas: Canvas) {
            path.reset()
            path.fillType = Path.FillType.EVEN_ODD
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            path.addRoundRect(hole(), builder.corner.toFloat(), builder.corner.toFloat(), Path.Direction.CW)
            paint.color = Color.argb(builder.alpha, 0, 0, 0)
            canvas.drawPath(path, paint)
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val hole = hole()
            val density = resources.displayMetrics.density
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val component = child.tag as Component
                val w = child.measuredWidth
                val h = child.measuredHeight
                val alongX = when (component.getFitPosition()) {
                    Component.FIT_START -> hole.left
                    Component.FIT_END -> hole.right - w
                    else -> hole.centerX() - w / 2
                }
                val alongY = when (component.getFitPosition()) {
                    Component.FIT_START -> hole.top
                    Component.FIT_END -> hole.bottom - h
                    else -> hole.centerY() - h / 2
                }
                val (x, y) = when (component.getAnchor()) {
                    Component.ANCHOR_LEFT -> hole.left - w to alongY
                    Component.ANCHOR_RIGHT -> hole.right to alongY
                    Component.ANCHOR_TOP -> alongX to hole.top - h
                    Component.ANCHOR_BOTTOM -> alongX to hole.bottom
                    else -> hole.centerX() - w / 2 to hole.centerY() - h / 2
                }
                val left = (x + component.getXOffset() * density).toInt()
                val top = (y + component.getYOffset() * density).toInt()
                child.layout(left, top, left + w, top + h)
            }
        }
    }
}
