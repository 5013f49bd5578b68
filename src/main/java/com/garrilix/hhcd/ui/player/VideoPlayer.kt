/*
 * Wraps SimpleExoPlayer so callers get the whole Player interface by delegation, plus a URL
 * setter. The companion keeps the DefaultMediaSourceFactory built from the context of the first
 * create call and gives it to every later player. After reset, the next create builds a new
 * factory from its own context. globalContext is a top-level lateinit, so reading it before the
 * app sets it throws.
 */
package com.garrilix.hhcd.ui.player

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory

/** The application context that the list players are created with; the app sets it. */
lateinit var globalContext: Context

/** An ExoPlayer for one video URL. Players share one media source factory until [reset]. */
class VideoPlayer private constructor(private val exoPlayer: SimpleExoPlayer) : Player by exoPlayer {

    /**
     * This only sets the media item; preparing and playing are left to the caller through the
     * delegated Player calls.
     */
    fun setMediaUrl(url: String) = exoPlayer.setMediaItem(MediaItem.fromUri(url))

    companion object {
        private var mediaSourceFactory: MediaSourceFactory? = null

        fun create(context: Context): VideoPlayer {
            val factory = mediaSourceFactory ?: DefaultMediaSourceFactory(context).also { mediaSourceFactory = it }
            return VideoPlayer(SimpleExoPlayer.Builder(context).setMediaSourceFactory(factory).build())
        }

        /** Players created after this get a new media source factory, with new data sources. */
        fun reset() {
            mediaSourceFactory = null
        }
    }
}
