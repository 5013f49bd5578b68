/*
 * navigate writes one debug log entry tagged RouteUtils with the path, and has no other effect.
 */
package com.garrilix.common.utils

import unnamed.LogUtils

/** Path routing; no page of this app is registered under a path, so a route is logged and goes nowhere. */
object RouteUtils {
    fun navigate(path: String) = LogUtils.d("RouteUtils", "no page for route $path")
}
