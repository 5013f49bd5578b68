/*
 * Animates image copies from one view to another inside a container, using each view's window
 * position minus the container's. Each copy is added to the container, moved by translation,
 * shrunk to half size and removed when its animation ends.
 */
package com.garrilix.common.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

object LuckyPackAnimUtils {
    /** Flies [count] copies of [from]'s image across [container] onto [target], 80 ms apart. */
    fun show(from: ImageView, target: View, activity: Activity?, container: ViewGroup, count: Int) {
        if (activity == null || activity.isFinishing) return
        val origin = container.locationOf(from)
        val end = container.locationOf(target)
        // Copies start 80 ms apart and run 600 ms each, so with count 3 the last one lands at 760
        // ms; a count of zero or less adds nothing.
        repeat(count) { i ->
            val copy = ImageView(activity).apply {
                setImageDrawable(from.drawable)
                translationX = origin[0]
                translationY = origin[1]
            }
            container.addView(copy, FrameLayout.LayoutParams(from.width, from.height))
            copy.animate().translationX(end[0]).translationY(end[1]).scaleX(0.5f).scaleY(0.5f)
                .setStartDelay(80L * i).setDuration(600).withEndAction { container.removeView(copy) }.start()
        }
    }

    private fun ViewGroup.locationOf(view: View): FloatArray {
        val self = IntArray(2).also { getLocationInWindow(it) }
        val other = IntArray(2).also { view.getLocationInWindow(it) }
        // A container at (0, 100) and a view at (40, 300) give an offset of (40, 200).
        return floatArrayOf((other[0] - self[0]).toFloat(), (other[1] - self[1]).toFloat())
    }
}
