// Stand-in for Alipay's authorisation (the Alipay auth SDK): no Alipay app is reached; the user always agrees,
// and a fresh auth code reaches the caller on the main thread.
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.UUID

object AliPayAuth {
    fun auth(activity: Activity?, onAuthCode: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post { onAuthCode("zfb-" + UUID.randomUUID()) }
    }
}
