// Stand-in for the reward-video ad SDK behind the wallet's ad presenter (com.garrilix.ad.msdk.presenter): no ad
// is loaded or played; a shown ad counts as watched to the end, and the reward for its position is posted.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garrilix.common.event.RewardVideoEvent
import org.greenrobot.eventbus.EventBus

fun interface RewardVideoListener {
    fun onRewardVerify()
}

class RewardVideoPresenter private constructor() {
    private var position = 0
    private var listener: RewardVideoListener? = null

    fun setAdPosition(position: Int, extra: String, extra2: String) {
        this.position = position
    }

    fun setListener(listener: RewardVideoListener?) {
        this.listener = listener
    }

    fun showAd(adId: Int, activity: Activity?) {
        activity ?: return
        val position = position
        val listener = listener
        Handler(Looper.getMainLooper()).post {
            listener?.onRewardVerify()
            EventBus.getDefault().post(RewardVideoEvent(position))
        }
    }

    companion object {
        private val instance = RewardVideoPresenter()

        @JvmStatic
        fun getInstance(activity: Activity?): RewardVideoPresenter? = activity?.let { instance }
    }
}
