/*
 * Works on the internal cache dir and, when present, the external one; clearing deletes their
 * contents but keeps both dirs themselves.
 */
package com.garrilix.common.utils

import android.content.Context
import java.io.File
import java.util.Locale

object CacheUtils {
    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    fun clearAllCache(context: Context) = dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }

    /** Size of the app's caches in MB, two decimals. */
    fun totalCacheSize(context: Context): String {
        val bytes = dirs(context).sumOf { dir -> dir.walk().filter(File::isFile).sumOf(File::length) }
        // Divides by 1048576, so 3145728 bytes shows as 3.00; Locale.US keeps the decimal point a
        // dot.
        return String.format(Locale.US, "%.2f", bytes / 1048576.0)
    }
}
