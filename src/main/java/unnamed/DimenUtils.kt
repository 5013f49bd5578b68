/*
 * Converts dp to pixels using the system's display density.
 */
package unnamed

import android.content.res.Resources

object DimenUtils {
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    /**
     * Adding 0.5 rounds the result: 3 dp at density 2.75 is 8.25, which becomes 8.
     */
    fun dpToPxInt(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp(dp: Int): Int = dpToPxInt(dp.toFloat())

    fun dp2px(dp: Int): Int = dp(dp)
}

typealias DensityUtils = DimenUtils
