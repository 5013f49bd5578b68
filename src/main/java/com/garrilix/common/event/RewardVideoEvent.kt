/*
 * Event carrying a single int position and nothing else.
 */
package com.garrilix.common.event

class RewardVideoEvent(val position: Int)
