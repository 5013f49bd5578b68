/*
 * Forwards debug and error messages unchanged to Android's Log under the caller's tag; log is
 * another name for d, and the type aliases are other names for the whole object.
 */
package unnamed

import android.util.Log

object LogUtils {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) = d(tag, msg)
}

typealias LogUtil = LogUtils
typealias AppLogger = LogUtils
