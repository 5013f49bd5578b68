/*
 * Downloads an image with the shared OkHttp client off the main thread, decodes it, and sets it on
 * the view back on the main thread.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

object AvatarLoader {
    /** Fetches the image while the context's lifecycle lasts; the view keeps its placeholder if it fails. */
    fun load(context: Context, url: String, target: ImageView) {
        // A context that is not a LifecycleOwner gets no load at all, and the view is left as it
        // is.
        val owner = context as? LifecycleOwner ?: return
        owner.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                // A failed call, a missing body or undecodable bytes all end as null, so nothing
                // is set. The coroutine is also cancelled when the owner's lifecycle ends.
                runCatching {
                    ApiClient.okHttp.newCall(Request.Builder().url(url).build()).execute()
                        .use { BitmapFactory.decodeStream(it.body!!.byteStream()) }
                }.getOrNull()
            }
            bitmap?.let(target::setImageBitmap)
        }
    }
}
