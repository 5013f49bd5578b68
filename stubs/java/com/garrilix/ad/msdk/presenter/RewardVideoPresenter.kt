// Stand-in for the reward-video ad SDK behind the wallet's ad presenter (com.garrilix.ad.msdk.presenter): no ad
// is loaded or played; a shown ad counts as watched to the end, and the reward for its position is posted.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garrilix.common.event.RewardVideoEvent
import org.greenrobot.eventbus.EventBus

class RewardVideoPresenter private constructor() {
    private var position = 0

    fun setAdPosition(position: Int, extra: String, extra2: String) {
        this.position = position
    }

    /** Callers hear of the reward through the event only. */
    fun setListener(listener: Any?) {}

    fun showAd(adId: Int, activity: Activity?) {
        activity ?: return
        val position = position
        Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(RewardVideoEvent(position)) }
    }

    companion object {
        private val instance = RewardVideoPresenter()

        @JvmStatic
        fun getInstance(activity: Activity?): RewardVideoPresenter? = activity?.let { instance }
    }
}
