/*
 * Shows download progress over a fixed 2-second animation instead of tracking real byte progress.
 * A coroutine polls the download index and stores its outcome in the downloadPercent field. The
 * animator reads that field to decide whether to pause at 95% or to finish, and whichever side
 * ends last calls showResult. The animating flag, set and cleared by the animator listener, tells
 * the poller which of these paths to take.
 */
package com.garrilix.hhcd.ui.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.garrilix.common.widget.bar.StripeProgressBar
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.player.DownloadManagerProvider
import com.lxj.xpopup.impl.FullScreenPopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.LogUtil

/**
 * A full-screen popup that runs a 2-second progress bar while polling the download index for
 * [downloadRequest], then reports the outcome to [resultCallback]. It is its own Interpolator.
 */
class VideoDownloadDialog(
    context: Context,
    private val downloadRequest: DownloadRequest,
    private val resultCallback: (Boolean) -> Unit
) : FullScreenPopupView(context), Interpolator {

    /**
     * This is true only between onAnimationStart and onAnimationEnd or onAnimationCancel, and it
     * is read on the main thread.
     */
    private var animating = false

    private var progressAnimator: ValueAnimator? = null

    /**
     * Holds a polled value from 0 to 100 while the download runs. After polling it holds 100 on
     * success or -1 on failure, and the animator treats either of those as final.
     */
    private var downloadPercent = 0L

    override fun getPopupWidth(): Int {
        return 0
    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_download_video
    }

    override fun onCreate() {
        super.onCreate()
        popupInfo.ฏ = false
        popupInfo.ᣎ = false

        findViewById<StripeProgressBar>(R.id.progress).setProgress(0)
        findViewById<TextView>(R.id.contentTv).text = "视频下载中…0%"
        findViewById<View>(R.id.resultLay).visibility = View.GONE
        findViewById<View>(R.id.downloadLay).visibility = View.VISIBLE

        val downloadManager = DownloadManagerProvider.getDownloadManager(context)

        findViewById<View>(R.id.closeTv).setOnClickListener {
            dismiss()
        }

        startProgressAnimation()

        // Polls on the IO dispatcher every 500ms; the wait is cancelled with the popup's scope, which
        // ends the polling when the popup is closed.
        lifecycleScope.launch(Dispatchers.IO) {
            var download: Download?
            var downloadedBytes: Long
            var contentLength: Long
            // This local shadows the field, so the write at the end of each pass uses the
            // qualified this@VideoDownloadDialog.
            var downloadPercent: Long
            // Poll the download index until the download reaches a terminal state
            do {
                delay(500)
                download =
                    downloadManager.downloadIndex.getDownload(downloadRequest.id)
                downloadedBytes = download?.bytesDownloaded ?: 0
                contentLength = download?.contentLength ?: 0
                // For example, 3000 of 12000 bytes gives 25. A contentLength of 0 gives 0 and
                // avoids division by zero.
                downloadPercent = if (contentLength != 0L) downloadedBytes * 100 / contentLength else 0
                // An unknown negative length or an over-count could push the value out of range.
                // Negatives clamp to 0 and anything above 100 clamps to 100.
                if (downloadPercent !in 0..100) {
                    downloadPercent = if (downloadPercent >= 0) {
                        100
                    } else {
                        0
                    }
                }
                this@VideoDownloadDialog.downloadPercent = downloadPercent
                LogUtil.log(
                    "VideoDownloadDialog",
                    " $download ${downloadPercent.toInt()}% ${download?.isTerminalState}"
                )
            } while (download != null && !download.isTerminalState)
            // Only STATE_COMPLETED counts as success. A failed or removed download, or a request
            // missing from the index, reports false.
            val success = download != null && download.state == Download.STATE_COMPLETED
            // Setting -1 instead of the last polled value breaks the pause condition in the update
            // listener, which lets the resumed animator run to its end.
            this@VideoDownloadDialog.downloadPercent = if (success) {
                100
            } else {
                -1
            }
            // A running animator shows the result itself when it ends; one paused at 95% is resumed
            // first. Otherwise the result is shown directly.
            withContext(Dispatchers.Main) {
                if (animating) {
                    if (progressAnimator?.isPaused == true) {
                        progressAnimator?.resume()
                    }
                } else {
                    showResult(this@VideoDownloadDialog.downloadPercent == 100L)
                }
            }
        }
    }

    private fun startProgressAnimation() {
        val contentTv = findViewById<TextView>(R.id.contentTv)
        val progressBar = findViewById<StripeProgressBar>(R.id.progress)
        if (progressBar != null) {
            // The animator runs from 0 to 100 over 2000ms with linear timing, so without a pause
            // it reaches 95 after about 1900ms.
            progressAnimator = ValueAnimator.ofInt(0, 100)
            progressAnimator?.apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    progressBar.setProgress(value)
                    if (contentTv != null) {
                        contentTv.text = "视频下载中…$value%"
                    }
                    // Hold the animation near the end until the download has finished
                    if (value >= 95 && downloadPercent != 100L && downloadPercent != -1L) {
                        progressAnimator?.pause()
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        animating = true
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                        // The result is read from the field at end time, so it reflects whatever
                        // the poller last stored.
                        showResult(downloadPercent == 100L)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        animating = false
                        // A cancellation also reports a result, so the callback still fires if the
                        // animator is stopped early.
                        showResult(downloadPercent == 100L)
                    }
                })
                interpolator = this@VideoDownloadDialog
                duration = 2000
                start()
            }
        }
    }

    /**
     * Swaps the progress layout for the result layout and reports success to resultCallback. On
     * failure it also dismisses the popup, but only when ᡞ() returns true.
     */
    private fun showResult(success: Boolean) {
        findViewById<View>(R.id.resultLay)?.visibility = View.VISIBLE
        findViewById<View>(R.id.downloadLay)?.visibility = View.GONE
        resultCallback.invoke(success)
        if (!success && ᡞ()) {
            dismiss()
        }
    }

    /**
     * This is an identity mapping, which makes the animated value grow linearly with elapsed time.
     */
    override fun getInterpolation(input: Float): Float {
        return input
    }

}
