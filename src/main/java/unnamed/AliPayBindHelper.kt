/*
 * Sends the auth code from Alipay authorisation to bindZfb and reports the outcome to the
 * listener. Success needs a SUCCESS status and data equal to true; anything else fails with the
 * server message, or an empty string.
 */
package unnamed

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.network.Status
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.launch

interface AliPayBindListener {
    fun onAliPayBindSuccess()
    fun onAliPayBindFail(msg: String)
}

/** Binds the user's Alipay account: Alipay's authorisation gives an auth code, and the app's server records it. */
class AliPayBindHelper(private val activity: Activity?, private val listener: AliPayBindListener) {
    fun bindAliPay() {
        AliPayAuth.auth(activity) { authCode ->
            (activity as? LifecycleOwner)?.lifecycleScope?.launch {
                val result = apiCall { bindZfb(authCode) }
                if (result.status == Status.SUCCESS && result.data == true) listener.onAliPayBindSuccess()
                else listener.onAliPayBindFail(result.message.orEmpty())
            }
        }
    }
}
