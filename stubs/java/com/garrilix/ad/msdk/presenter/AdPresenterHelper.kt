// Stand-in for the ad SDK behind the answer page's presenters (com.garrilix.ad.msdk.presenter): no ad is loaded
// or played; full-screen and interstitial ads close at once, and a reward video's reward is posted as
// UserInfoEvent(type shown, key set).
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garrilix.common.event.UserInfoEvent
import org.greenrobot.eventbus.EventBus

class RewardPresenter {
    private var key = 0

    fun setAdType(key: Int, extra: String, extra2: String) {
        this.key = key
    }

    /** Callers hear of the reward through the event only. */
    fun setListener(listener: Any?) {}

    fun show(type: Int, activity: Activity?) {
        activity ?: return
        val key = key
        Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(UserInfoEvent(type, key)) }
    }
}

object AdPresenterHelper {
    @JvmStatic
    fun get(activity: Activity?): RewardPresenter? = activity?.let { RewardPresenter() }
}

class FullScreenPresenter private constructor() {
    fun showAd(adId: Int, listener: Any?, activity: Activity) {}

    object holder {
        private val instance = FullScreenPresenter()

        fun getInstance(activity: Activity) = instance
    }
}

class InterFullSinglePresenter private constructor() {
    fun showAd(adId: Int, activity: Activity) {}

    object holder {
        private val instance = InterFullSinglePresenter()

        fun getInstance(activity: Activity) = instance
    }
}
