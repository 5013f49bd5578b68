// Stand-in for NetEase Yidun one-key phone login (number pre-fetch and token): no operator is reached; the
// device's number is always available, so the fallback is never needed and a token is issued for it.
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.UUID

class OneKeyLoginHelper private constructor() {
    private val phone = "13800138000"

    fun init(activity: Activity, onFallback: () -> Unit) {}

    fun getToken(callback: (phone: String, token: String) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(phone, UUID.randomUUID().toString()) }
    }

    companion object {
        private val instance = OneKeyLoginHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
