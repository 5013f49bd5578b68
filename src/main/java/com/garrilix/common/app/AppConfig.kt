/*
 * App-wide flags: a jump-out flag and a debuggable check.
 */
package com.garrilix.common.app

import android.content.pm.ApplicationInfo

object AppConfig {
    /** Set when the app hands the user to another app or service screen. */
    private var jumpOut = false

    fun setJumpOut(jumpOut: Boolean) {
        this.jumpOut = jumpOut
    }

    /**
     * Tests FLAG_DEBUGGABLE on the application info. It needs App.instance, so it works only after
     * App.onCreate.
     */
    fun isDebug() = App.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
