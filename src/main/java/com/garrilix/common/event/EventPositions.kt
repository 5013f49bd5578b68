/*
 * Two position numbers, 1001 and 1002, kept as named constants for callers to compare against.
 */
package com.garrilix.common.event

object EventPositions {
    const val USER_WALLET = 1001
    const val USER_WALLET_REWARD_VIDEO = 1002
}
