// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), written from this project's calls: it
// shows its navigator and hands it the pager's page events.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

interface IPagerNavigator {
    fun notifyDataSetChanged()
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
}

class MagicIndicator(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var current: IPagerNavigator? = null

    /**
     * In this stub, reading this before setNavigator throws. MagicIndicator's getNavigator() gives
     * null.
     */
    val navigator: IPagerNavigator
        get() = checkNotNull(current) { "setNavigator was not called" }

    fun setNavigator(navigator: IPagerNavigator) {
        current = navigator
        removeAllViews()
        if (navigator is View) addView(navigator)
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        current?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        current?.onPageSelected(position)
    }
}
