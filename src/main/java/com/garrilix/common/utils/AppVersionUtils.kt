/*
 * Reads the app's own package info through App.instance; versionCode uses the deprecated int
 * field, and versionName falls back to empty text.
 */
package com.garrilix.common.utils

import com.garrilix.common.app.App

object AppVersionUtils {
    @Suppress("DEPRECATION")
    fun versionCode(): Int = App.instance.run { packageManager.getPackageInfo(packageName, 0).versionCode }

    fun versionName(): String = App.instance.run { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }
}
