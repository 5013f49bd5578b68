/*
 * BatteryChangingReceiver builds it with isBatteryChanging true exactly when status is
 * POWER_CONNECTED.
 */
package com.garrilix.common.bean.walk

/** Posted when a charger is plugged in (charging, [POWER_CONNECTED]) or pulled out ([POWER_DISCONNECTED]). */
class BatteryChangeEvent(val isBatteryChanging: Boolean, val status: Int) {
    companion object {
        const val POWER_DISCONNECTED = 3
        const val POWER_CONNECTED = 4
    }
}
