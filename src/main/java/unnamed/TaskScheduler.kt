/*
 * Posts DelayedTask instances to run on the main thread's looper after the given delay, through a
 * single handler.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/**
 * postDelayed accepts only subclasses of this type, which adds nothing to Runnable.
 */
abstract class DelayedTask : Runnable

object TaskScheduler {
    /**
     * The handler is created on the first postDelayed call, on the main looper whatever thread
     * that call comes from.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun postDelayed(task: DelayedTask, delayMs: Long) {
        mainHandler.postDelayed(task, delayMs)
    }
}
