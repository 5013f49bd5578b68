/*
 * Shows a two-button alert about a new version, with the version name in the title and the notes
 * as the message. The positive button opens the update URL with an ACTION_VIEW intent, and the
 * negative button only closes the alert.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.UpdateInfoBean

class UpdateDialog {
    fun show(host: Fragment, info: UpdateInfoBean) {
        // Does nothing if the fragment is not attached to a context.
        val context = host.context ?: return
        AlertDialog.Builder(context)
            .setTitle("发现新版本 ${info.name}")
            .setMessage(info.notes)
            .setPositiveButton("立即更新") { _, _ -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url))) }
            .setNegativeButton("以后再说", null)
            .show()
    }
}
