/*
 * Listens for broadcasts and, only when the action is the connectivity-change action, posts a
 * NetworkChangeEvent on the default EventBus 500 ms later through TaskScheduler.
 */
package com.garrilix.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.garrilix.common.bean.walk.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;

import unnamed.DelayedTask;
import unnamed.LogUtils;
import unnamed.TaskScheduler;

public class NetworkChangingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A null or empty action is ignored without logging, which also keeps the equals call
        // below from running on null.
        if (!TextUtils.isEmpty(action)) {
            LogUtils.d("NetworkChangingReceiver", "NetworkChangingReceiver" + " action = " + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Subscribers receive the event half a second after the broadcast, not during
                // onReceive.
                TaskScheduler.postDelayed(new DelayedTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new NetworkChangeEvent());
                    }
                }, 500L);
            }
        }
    }
}
