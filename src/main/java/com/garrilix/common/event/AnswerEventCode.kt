/*
 * Integer keys 1 to 3 for the answer page's reward videos, and the event that carries one back
 * with the caller's ad type.
 */
package com.garrilix.common.event

/** Keys of the answer page's reward videos, handed back in [UserInfoEvent.code]. */
object AnswerEventCode {
    const val REWARD_CONTINUE = 1
    const val REWARD_RED_PACK = 2
    const val REWARD_SKIP_LEVEL = 3
}

/** Posted when a reward video is finished: [type] is the caller's ad type, [code] the key it set. */
class UserInfoEvent(val type: Int, private val code: Int) {
    fun code() = code
}
