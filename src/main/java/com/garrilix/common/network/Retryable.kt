/*
 * Single-method contract: an implementer runs its work again when retry is called.
 */
package com.garrilix.common.network

interface Retryable {
    fun retry()
}
