package com.garrilix.common.network

/** The server's envelope: code 0 means success, and result holds the answer. */
open class ApiResponse<T>(val code: Int = 0, val msg: String? = null, val result: T? = null)
