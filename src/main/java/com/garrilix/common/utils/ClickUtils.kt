/*
 * Keeps the last allowed time per key in lastClicks; isAllowed uses one shared empty key with a
 * one-second gap.
 */
package com.garrilix.common.utils

import android.os.SystemClock

/** Drops a click that comes within the interval after the last allowed one with the same key. */
object ClickUtils {
    internal val lastClicks = HashMap<String, Long>()

    fun isValidClick(key: String, intervalMs: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        // With interval 1000 and last 5000, now 5600 is refused and not stored; now 6000 is
        // allowed and becomes the new last.
        if (last != null && now - last in 0 until intervalMs) return false
        lastClicks[key] = now
        return true
    }

    fun isAllowed() = isValidClick("", 1000)
}

typealias ClickGuard = ClickUtils
