/*
 * Checks the network-change receiver through EventBus. A collector subscribed to
 * NetworkChangeEvent is registered around each test. A connectivity broadcast must produce exactly
 * one event 500 ms later, and other actions must produce no event.
 */
package com.garrilix.common.receiver

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.garrilix.common.bean.walk.NetworkChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworkChangingReceiverTest {

    class Collector {
        val events = mutableListOf<NetworkChangeEvent>()

        @Subscribe
        fun onEvent(event: NetworkChangeEvent) {
            events += event
        }
    }

    private val collector = Collector()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun register() = EventBus.getDefault().register(collector)

    @After
    fun unregister() = EventBus.getDefault().unregister(collector)

    @Test
    fun connectivityBroadcastToTheAppPostsOneEventHalfASecondLater() {
        // Sent through the application, so a receiver registered with it gets the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // idle delivers the broadcast. No event arrives within 499 ms, and one arrives at the
        // 500th, which pins the delay to exactly half a second.
        looper.idle()
        looper.idleFor(Duration.ofMillis(499))
        assertTrue(collector.events.isEmpty())
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(1, collector.events.size)
    }

    @Test
    fun otherActionsAreOnlyLoggedAndEmptyOnesDropped() {
        val receiver = NetworkChangingReceiver()
        receiver.onReceive(RuntimeEnvironment.getApplication(), Intent(Intent.ACTION_SCREEN_ON))
        // An intent with an empty action. Only the screen-on intent may write a log line under the
        // receiver's tag, so exactly one log line and no events are expected after a second.
        receiver.onReceive(RuntimeEnvironment.getApplication(), Intent(""))
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(collector.events.isEmpty())
        assertEquals(1, ShadowLog.getLogsForTag("NetworkChangingReceiver").size)
    }
}
