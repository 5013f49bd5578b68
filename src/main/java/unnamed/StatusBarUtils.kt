/*
 * Sets up an activity's status bar. makeTranslucent lets the content draw under a transparent bar,
 * setLightStatusBar switches the bar to dark icons, and applyStatusBar runs both in that order.
 * getStatusBarHeight reads the platform's bar height so callers can size or pad a view to fit
 * under the bar. The remaining methods only forward to these.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View

object StatusBarUtils {
    /** Draws the page under a transparent status bar. */
    @Suppress("DEPRECATION")
    fun makeTranslucent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        // The flags are ORed into the current visibility, so flags set earlier, such as the
        // light-bar flag, stay on.
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun getStatusBarHeight(context: Context?): Int {
        // A null context gives a height of 0 instead of failing.
        val res = context?.resources ?: return 0
        // Looks up the platform's own dimension by name. getIdentifier returns 0 when it finds
        // nothing, and the next line turns that into a height of 0.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Dark status-bar icons over a light page. */
    @Suppress("DEPRECATION")
    fun setLightStatusBar(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        // ORs the flag in, so the layout flags set by makeTranslucent are kept whichever method
        // runs first.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** A tab page's status bar, set again when it shows: translucent, with dark icons. */
    fun applyStatusBar(activity: Activity?) {
        activity ?: return
        makeTranslucent(activity)
        setLightStatusBar(activity)
    }

    fun refreshStatusBar(activity: Activity) = applyStatusBar(activity)

    fun setStatusBarLightMode(activity: Activity?) = setLightStatusBar(activity)

    fun setStatusBarTransparent(activity: Activity?) {
        // A null activity does nothing.
        activity?.let(::makeTranslucent)
    }

    fun setPadding(activity: Activity) = makeTranslucent(activity)

    fun getHeight(context: Context?) = getStatusBarHeight(context)
}

typealias StatusBarHelper = StatusBarUtils
