/*
 * Tips for the guideview library. Each subclass is a Component whose view is a white, 16 sp
 * TextView with fixed text, placed by its anchor side and fit alignment with no offset. Only
 * GuideFactory sits below its control; the others sit above.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.binioter.guideview.Component

/** A guide's tip: white text beside the highlighted control. */
abstract class GuideTip(private val text: String, private val anchor: Int, private val fit: Int) : Component {
    override fun getView(inflater: LayoutInflater): View = TextView(inflater.context).apply {
        text = this@GuideTip.text
        textSize = 16f
        setTextColor(Color.WHITE)
        // The padding is in raw pixels, so it does not scale with screen density.
        setPadding(24, 16, 24, 16)
    }

    override fun getAnchor() = anchor

    override fun getFitPosition() = fit

    override fun getXOffset() = 0

    override fun getYOffset() = 0
}

class GuideFactory : GuideTip("能量为0时，点这里签到领能量", Component.ANCHOR_BOTTOM, Component.FIT_END)

class GuideFactory2 : GuideTip("点击这个字，填入选中的格子", Component.ANCHOR_TOP, Component.FIT_CENTER)

class GuideFactory3 : GuideTip("点这里抽奖，赢能量和加速", Component.ANCHOR_TOP, Component.FIT_CENTER)

class GuideFactory4 : GuideTip("看视频可直接跳过本关", Component.ANCHOR_TOP, Component.FIT_START)

class GuideFactory5 : GuideTip("点这里快速闯关", Component.ANCHOR_TOP, Component.FIT_END)
