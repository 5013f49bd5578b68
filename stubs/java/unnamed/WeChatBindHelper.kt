// Stand-in for WeChat sign-in (the WeChat OpenSDK auth request and the app's WeChat callback screen): no WeChat
// app is reached; the user always agrees, and a fresh auth code is posted as BindWXEvent for the asking position.
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garrilix.common.bean.walk.BindWXEvent
import org.greenrobot.eventbus.EventBus
import java.util.UUID

object WeChatBindHelper {
    fun auth(activity: Activity, position: String) {
        Handler(Looper.getMainLooper()).post {
            EventBus.getDefault().post(BindWXEvent("wx-" + UUID.randomUUID(), position))
        }
    }
}
