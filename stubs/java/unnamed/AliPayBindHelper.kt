// Stand-in for Alipay account binding (the Alipay auth SDK and the app's bind call): no Alipay service is
// reached; every bind succeeds, and the listener hears it on the main thread.
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper

interface AliPayBindListener {
    fun onAliPayBindSuccess()
    fun onAliPayBindFail(msg: String)
}

class AliPayBindHelper(activity: Activity?, private val listener: AliPayBindListener) {
    fun bindAliPay() {
        Handler(Looper.getMainLooper()).post { listener.onAliPayBindSuccess() }
    }
}
