/*
 * Tests ListControl and ListVideoPlayer without any page. Four players share one ListControl, and
 * each has its own lifecycle owner that starts STARTED but not resumed. Each player points at a
 * local socket that is never answered, so a player that starts loading stays buffering.
 * playWhenReady records each player's flag from its listener. Timing is driven by idling the main
 * looper, except in the first test, which uses real sleeps.
 */
package com.garrilix.hhcd.ui.player

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListVideoPlayerTest {
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.STARTED }
        override fun getLifecycle() = registry
    }

    companion object {
        /** Never answers: each player stays where the rules put it. */
        private val silent = ServerSocket(0)
    }

    private val control = ListControl()
    private val owners = List(4) { Owner() }
    private val playWhenReady = BooleanArray(4)

    private fun players() = owners.mapIndexed { i, owner ->
        val config = ListVideoPlayer.PlayerConfig(i, null, "http://127.0.0.1:${silent.localPort}/$i.mp4")
        ListVideoPlayer(owner, control, config).apply {
            addPlayerListener(object : Player.Listener {
                override fun onPlayWhenReadyChanged(play: Boolean, reason: Int) {
                    playWhenReady[i] = play
                }
            })
        }
    }

    @After
    fun tearDown() = owners.forEach { it.registry.currentState = Lifecycle.State.DESTROYED }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun selectionTimingTellsFastScrollingApart() {
        // As asserted: two selections made back to back count as a smooth scroll with a 1500 ms
        // preload delay. A step from 1 to 2 after 900 ms does not, but a jump from 2 to 5 after
        // another 900 ms does.
        control.updateSelectedIndex(0)
        assertFalse(control.smoothScroll)
        control.updateSelectedIndex(1)
        assertTrue(control.smoothScroll)
        assertEquals(1500L, control.preloadDelay)
        Thread.sleep(900)
        control.updateSelectedIndex(2)
        assertFalse(control.smoothScroll)
        Thread.sleep(900)
        control.updateSelectedIndex(5)
        assertTrue(control.smoothScroll)
    }

    @Test
    fun theResumedItemIsSelectedAfterItsDelayThenPlaysPreloadsItsRangeAndReleasesTheRest() {
        // Trace: player 0 buffers from creation. Resuming owner 1 selects index 1 only after 300
        // ms, plays it and releases 0. Once 1 plays, 2 starts buffering after 800 ms, and 3 starts
        // only after 2 is ready; neither gets playWhenReady. Returning owner 1 to STARTED pauses
        // it.
        control.preloadIndexes = arrayOf(1, 2)
        val players = players()
        assertTrue(players[0].isBuffering())
        owners[1].registry.currentState = Lifecycle.State.RESUMED
        advance(299)
        assertEquals(0, control.onSelectChange.value)
        advance(1)
        assertEquals(1, control.onSelectChange.value)
        assertTrue(playWhenReady[1] && !players[0].isBuffering())

        players[1].onIsPlayingChanged(true)
        advance(799)
        assertFalse(players[2].isBuffering())
        advance(1)
        assertTrue(players[2].isBuffering())
        players[2].onPlaybackStateChanged(Player.STATE_READY)
        assertTrue(players[3].isBuffering())
        assertFalse(playWhenReady[2] || playWhenReady[3])

        owners[1].registry.currentState = Lifecycle.State.STARTED
        assertFalse(playWhenReady[1])
    }

    @Test
    fun aFailedPlayerIsRecreatedAndPlayedFiveTimesAtMost() {
        // Each of the first five errors rebuilds the player, which buffers again with
        // playWhenReady set; the sixth error leaves it idle.
        val selected = players()[0]
        owners[0].registry.currentState = Lifecycle.State.RESUMED
        advance(300)
        repeat(5) {
            playWhenReady[0] = false
            selected.onPlayerError(ExoPlaybackException.createForSource(IOException()))
            assertTrue(playWhenReady[0] && selected.isBuffering())
        }
        selected.onPlayerError(ExoPlaybackException.createForSource(IOException()))
        assertFalse(selected.isBuffering())
    }
}
