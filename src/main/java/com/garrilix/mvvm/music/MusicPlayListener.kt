/*
 * The finish callback for MusicPlayerManager, plus other names for the listener and the manager.
 */
package com.garrilix.mvvm.music

fun interface MusicPlayListener {
    fun onFinish()
}

typealias MusicListener = MusicPlayListener
typealias MusicManager = MusicPlayerManager
