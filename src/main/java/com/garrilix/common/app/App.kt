package com.garrilix.common.app

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.garrilix.common.receiver.BatteryChangingReceiver
import com.garrilix.common.receiver.NetworkChangingReceiver
import com.garrilix.mvvm.music.MusicPlayerManager

class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerReceiver(NetworkChangingReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registerReceiver(BatteryChangingReceiver(), BatteryChangingReceiver.filter)
        MusicPlayerManager.start()
    }
}
