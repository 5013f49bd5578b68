/*
 * Fits views to the status bar, either by setting a view's layout height or by replacing its top
 * padding while keeping the other three sides. The caller supplies the height, for example from
 * getStatusBarHeight, and the aliases all call apply.
 */
package unnamed

import android.view.View

object TranslucentLayoutHelper {
    /** Makes the placeholder view as tall as the status bar. */
    fun apply(view: View, height: Int) {
        // Assigning layoutParams again, rather than only changing its height, makes the view
        // request a new layout. The view must already have layout params, or this throws.
        view.layoutParams = view.layoutParams.also { it.height = height }
    }

    fun setHeight(view: View, height: Int) = apply(view, height)

    fun adjustToStatusBar(view: View, height: Int) = apply(view, height)

    /** Pads the view's top by the status bar's height. */
    fun applyPadding(view: View, statusBarHeight: Int) =
        view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)
}

typealias StatusBarAdapter = TranslucentLayoutHelper
