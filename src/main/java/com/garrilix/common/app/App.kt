package com.garrilix.common.app

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.garrilix.common.receiver.NetworkChangingReceiver

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        registerReceiver(NetworkChangingReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
