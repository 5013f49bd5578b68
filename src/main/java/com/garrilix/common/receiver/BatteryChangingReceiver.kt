/*
 * Meant to be registered with filter, which takes the plugged-in and unplugged broadcasts; each
 * broadcast becomes one BatteryChangeEvent on the default EventBus.
 */
package com.garrilix.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.garrilix.common.bean.walk.BatteryChangeEvent
import org.greenrobot.eventbus.EventBus

/** Turns the charger broadcasts into [BatteryChangeEvent]s. */
class BatteryChangingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any action other than power connected counts as disconnected, so the event is always one
        // of the two states.
        val connected = intent.action == Intent.ACTION_POWER_CONNECTED
        val status = if (connected) BatteryChangeEvent.POWER_CONNECTED else BatteryChangeEvent.POWER_DISCONNECTED
        EventBus.getDefault().post(BatteryChangeEvent(connected, status))
    }

    companion object {
        /**
         * A new IntentFilter is built on each read, so callers never share one instance.
         */
        val filter get() = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply { addAction(Intent.ACTION_POWER_DISCONNECTED) }
    }
}
