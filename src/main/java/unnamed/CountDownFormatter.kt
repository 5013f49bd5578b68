/*
 * Formats a countdown given in whole seconds; negative values show as 00:00.
 */
package unnamed

import java.util.Locale

object CountDownFormatter {
    /** "mm:ss", or "H:mm:ss" from an hour up. */
    @JvmStatic
    fun format(seconds: Int): String {
        val s = seconds.coerceAtLeast(0)
        // 3725 gives 1:02:05, and 59 gives 00:59.
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }
}

typealias RemainingTimeFormatter = CountDownFormatter
