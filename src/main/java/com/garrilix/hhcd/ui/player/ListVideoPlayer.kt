/*
 * Drives the player for a single list item, tied to a lifecycle and coordinated with other items
 * through a shared ListControl. When onSelectChange fires, items inside the preload range get a
 * player and follow preloadingIndex, and the rest release theirs. On resume an item becomes the
 * selected one and posts a delayed play message, which plays it and publishes its index. Its first
 * isPlaying callback then posts a delayed preload message that starts the preload chain. Each
 * READY state moves the chain to the next offset, and errors recreate the player up to maxRetries
 * times.
 */
package com.garrilix.hhcd.ui.player

import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import unnamed.AppLogger

/**
 * 列表播放视频播放器
 *
 */
class ListVideoPlayer(
    private val mLifecycleOwner: LifecycleOwner,
    private val listControl: ListControl,
    private val config: PlayerConfig,
) : LifecycleEventObserver, Player.Listener, Handler.Callback {

    /**
     * index is the item's list position, compared with selectedIndex; the listeners are kept here
     * so they are added again to every newly attached player.
     */
    class PlayerConfig(val index: Int, val surfaceView: SurfaceView?, val url: String) {
        var playWhenReady = true //准备播放
        var volumeOn = true      //声音开关
        val playerListeners = arrayListOf<Player.Listener>()
    }

    private val tag = ListVideoPlayer::class.java.simpleName
    /**
     * Both codes travel on the same main-looper handler, so pause can cancel each one separately.
     */
    private val msgPlay = 10011
    private val msgPreload = 10022

    private var handler: Handler = Handler(Looper.getMainLooper(), this)
    /**
     * Set by resume and cleared by pause or by the first isPlaying callback after resume.
     */
    private var waitingForPlay = false //等于false时 表示收到播放状态onIsPlayingChanged消息
    private var player: VideoPlayer? = null
    /**
     * Counts retries since construction; once it passes maxRetries, errors only release the
     * player.
     */
    private var retryCount = 0
    private val maxRetries = 5

    // 预加载索引
    private val indexObserver = Observer<Int?> {
        onPreloadIndexChanged(this, it)
    }

    init {
        val surfaceView = config.surfaceView
        surfaceView?.getHolder()?.setFormat(PixelFormat.TRANSPARENT);
        if (mLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            mLifecycleOwner.lifecycle.addObserver(this)
        }

        //选中视频
        listControl.onSelectChange.observe(mLifecycleOwner) {
            // Every item receives each published selection and decides whether to keep or release
            // its player.
            onSelectChanged(this, it)
        }
    }

    /**
     * 重试播放 第二次重试时调用 VideoPlayer.reset()
     */
    private fun retryPlayback() {
        //重置播放器 然后重新加载
        setPlayer(null)
        if (listControl.isInPreloadRange(config.index)) {
            retryCount += 1
            if (retryCount <= maxRetries) {
                // Only the second retry resets VideoPlayer before a new player is created.
                if(retryCount == 2) {
                    VideoPlayer.reset()
                }
                setPlayer(VideoPlayer.create(globalContext))
                //选中则播放
                if (isSelected()) {
                    prepareIfNeeded()
                    tryPlay()
                }
            }
        }
    }


    // Handler 回调事件
    override fun handleMessage(msg: Message): Boolean {
        //直接忽略 此时页面已被销毁
        if (mLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return false
        }
        if (msg.what == msgPlay) {
            if (isSelected()) {
                tryPlay()
                // Only a change is published, so other items' observers are not triggered again
                // for the same value.
                if (listControl.onSelectChange.value != config.index) {
                    listControl.onSelectChange.value = config.index
                }
            }
        } else if (msg.what == msgPreload) {
            if (isSelected()) {
                // resetPreload publishes the first offset, which starts preloading in the item at
                // that offset.
                listControl.resetPreload()
            }
        }
        return true
    }

    /**
     * 生命周期变化回调
     * 非常重要的回调 销毁时释放播放器
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> releasePlayer()   //在这个位置释放掉播放器
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_PAUSE -> pause()
            else -> {}
        }
    }


    /**
     * 选中项改变回调
     * @param selected
     */
    private fun onSelectChanged(videoPreLoader: ListVideoPlayer, selected: Int?) {
        // Example: with selectedIndex 4 and offsets [1], items 4 and 5 keep a player and item 6
        // releases its own.
        if (videoPreLoader.isWithinPreloadRange()) {
            //在预加载范围内
            if (videoPreLoader.player == null) {
                videoPreLoader.setPlayer(VideoPlayer.create(globalContext))
            }
            // Adding the same observer again with the same owner has no effect in LiveData.
            listControl.preloadingIndex.observe(mLifecycleOwner, indexObserver)
        } else {
            //不在预加载范围内
            videoPreLoader.setPlayer(null)
            listControl.preloadingIndex.removeObserver(indexObserver)
        }

    }

    /**
     * 预加载索引修改 做预加载
     */
    private fun onPreloadIndexChanged(videoPreLoader: ListVideoPlayer, preloadingIndex: Int?) {
        // Offset of this item from the selected one; item 6 with selectedIndex 5 gives 1 and
        // matches a preloadingIndex of 1.
        val index = videoPreLoader.config.index - videoPreLoader.listControl.selectedIndex
        if (preloadingIndex != null && index == preloadingIndex) { //可预加载
            if (videoPreLoader.player == null) {
                videoPreLoader.setPlayer(VideoPlayer.create(globalContext))
            }
            if (videoPreLoader.isWithinPreloadRange()) {
                // A player that is already ready moves the chain on at once; otherwise preloadNext
                // happens later, from the READY callback.
                if (videoPreLoader.isReady()) {
                    videoPreLoader.listControl.preloadNext()
                } else {
                    videoPreLoader.prepareIfNeeded()
                }
            }
        }
    }


    private fun setPlayer(newPlayer: VideoPlayer?) {
        // Same instance: nothing is done, so a player that is still in use is not released.
        if (this.player == newPlayer) {
            return
        }
        if (this.player != null) {
            // The old player loses this object's listeners and is released before the new one is
            // attached.
            detachPlayer(this.player!!)
        }
        if (newPlayer != null) {
            attachPlayer(newPlayer)
        }
        player = newPlayer
    }

    /**
     * 视频依附到播放器中
     */
    private fun attachPlayer(videoPlayer: VideoPlayer) {
        videoPlayer.addListener(this)
        for (playerListener in config.playerListeners) {
            videoPlayer.addListener(playerListener)
        }
        videoPlayer.setVideoSurfaceView(config.surfaceView)
        // Each item loops its own video.
        videoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE)
        videoPlayer.setVolume(if (config.volumeOn) 1.0f else 0f)
        videoPlayer.setMediaUrl(config.url)
    }

    /**
     * 视频从播放器中移除  资源释放
     */
    private fun detachPlayer(videoPlayer: VideoPlayer) {
        videoPlayer.removeListener(this)
        for (playerListener in config.playerListeners) {
            videoPlayer.removeListener(playerListener)
        }
        videoPlayer.release()
    }

    /**
     * Also stored in config, so a player attached later receives the listener too.
     */
    fun addPlayerListener(playerListener: Player.Listener) {
        player?.addListener(playerListener)
        config.playerListeners.add(playerListener)
    }

    /**
     * 释放播放器
     */
    fun releasePlayer() {
        setPlayer(null)
    }

    /**
     * 页面不可见时暂停
     */
    fun pause() {
        // Pending play and preload messages are dropped, so a hidden item neither starts playing
        // nor starts preloading later.
        waitingForPlay = false
        if (handler.hasMessages(msgPlay)) {
            handler.removeMessages(msgPlay)
        }
        if (handler.hasMessages(msgPreload)) {
            handler.removeMessages(msgPreload)
        }
        pausePlayer()
    }

    /**
     * 页面回复初始化
     */
    fun resume() {
        waitingForPlay = true
        // Resuming makes this item the selected one, which also updates smoothScroll and
        // preloadDelay.
        listControl.updateSelectedIndex(config.index)
        // Delay is 0 ms when already ready, 500 ms during fast scrolling and 300 ms otherwise.
        val delay = if (this.isReady()) 0L else if (listControl.smoothScroll) 500L else 300L
        // At most one play message is pending at a time.
        if (!handler.hasMessages(msgPlay)) {
            val message = handler.obtainMessage(msgPlay)
            message.isAsynchronous = true
            handler.sendMessageDelayed(message, delay)
        }
    }


    fun setPlayWhenReady(playWhenReady: Boolean) {
        config.playWhenReady = playWhenReady
        // Outside the preload range, or when playWhenReady is false, the player is only paused.
        if (playWhenReady && isWithinPreloadRange()) {
            prepareIfNeeded()
            if (isSelected()) {
                tryPlay()
            }
        } else {
            pausePlayer()
        }
    }

    /**
     * 控制是否开启声音
     * @param volumeOn true 开启 false 关闭
     */
    fun setVolume(volumeOn: Boolean) {
        if (player != null) {
            // The value is also stored in config, so it is applied by attachPlayer to any later
            // player.
            player!!.setVolume(if (volumeOn) 1.0f else 0f)
        }
        config.volumeOn = volumeOn
    }

    /**
     * 判断某项在是否正在被播放
     * @return true or false
     */
    fun isSelected(): Boolean {
        return listControl.selectedIndex == config.index
    }


    /**
     * 是否在预加载范围内
     */
    fun isWithinPreloadRange() = listControl.isInPreloadRange(config.index)
    /**
     * False when there is no player; the same holds for isBuffering.
     */
    fun isReady() = player?.playbackState == Player.STATE_READY

    fun isBuffering() = player?.playbackState == Player.STATE_BUFFERING

    private fun pausePlayer() {
        player?.pause()
    }

    private fun prepareIfNeeded() {
        // A player that is loading or already loaded is not prepared again.
        if (!isReady() && !isBuffering()) {
            player?.prepare()
        }
    }


    private fun tryPlay() {
        // A missing player is created here even if the item is outside the preload range.
        if (config.playWhenReady) {
            if (player == null) {
                setPlayer(VideoPlayer.create(globalContext))
            }
            prepareIfNeeded()
            player?.play()
        }
    }

    private fun logState(msg: String) {
        AppLogger.d(
            tag,
            "${listControl.selectedIndex}/${config.index} ${config.url} $player $msg"
        )
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        // Only the first playback after resume schedules preloading, after preloadDelay (800 or
        // 1500 ms), and only when no play message is still pending.
        if (isPlaying && waitingForPlay) { //正在播放并且等待播放消息 为true 表示恢复页面触发的回调
            waitingForPlay = false

            //判断handler当前有没有 msgPlay的消息
            if (!handler.hasMessages(msgPlay)) {
                val message = handler.obtainMessage(msgPreload)
                message.isAsynchronous = true
                handler.sendMessageDelayed(message, listControl.preloadDelay)
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_ENDED -> logState("结束")
            Player.STATE_IDLE -> logState("初始化")
            Player.STATE_READY -> {
                logState("加载完成准备播放")
                if (isWithinPreloadRange()) {
                    // Reaching READY inside the range passes the preload turn to the next offset.
                    listControl.preloadNext()
                }
            }
            Player.STATE_BUFFERING -> {
                if (isSelected()) {
                    logState("正在加载数据")
                } else {
                    logState("正在预加载数据")
                }
            }
        }

    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        // The retry runs before logging, so the logged player is the one that replaced the failed
        // player.
        retryPlayback()
        AppLogger.e(tag, "$this ${config.index} ${config.url} $player onPlayerError ${error.message}")

    }



}
