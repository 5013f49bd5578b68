/*
 * A single shared instance, reached through getInstance, writes events and page show and hide
 * calls as debug log lines under one tag. The context argument is never read.
 */
package unnamed

import android.content.Context

/** Analytics: no analytics service is reachable, so events are logged. */
class TrackingHelper private constructor() {
    fun track(context: Context?, event: String) = LogUtils.d(TAG, "event $event")

    fun onResume(context: Context?, page: String) = LogUtils.d(TAG, "page $page shown")

    fun onPause(context: Context?, page: String) = LogUtils.d(TAG, "page $page hidden")

    companion object {
        private const val TAG = "TrackingHelper"
        private val instance = TrackingHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
