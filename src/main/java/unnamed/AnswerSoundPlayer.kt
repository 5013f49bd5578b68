/*
 * Plays a 150 ms acknowledgement tone on the music stream, at volume 80 on ToneGenerator's scale
 * of 0 to 100.
 */
package unnamed

import android.media.AudioManager
import android.media.ToneGenerator

/** The answer page's short "idiom completed" sound. */
object AnswerSoundPlayer {
    private var tone: ToneGenerator? = null

    @JvmStatic
    fun play() {
        resume()
        tone?.startTone(ToneGenerator.TONE_PROP_ACK, 150)
    }

    @JvmStatic
    fun stop() {
        tone?.stopTone()
    }

    /** Makes the player usable again after [release]. */
    @JvmStatic
    fun resume() {
        // If the constructor fails, tone stays null and play does nothing.
        if (tone == null) tone = runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }.getOrNull()
    }

    @JvmStatic
    fun release() {
        tone?.release()
        tone = null
    }
}
