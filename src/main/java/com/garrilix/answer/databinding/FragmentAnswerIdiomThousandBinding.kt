/*
 * Holds the idiom answering page's views, each looked up once from root, and connects them to the
 * page fragment and its view model. Setting click wires every button to a fragment method. Setting
 * vm, or running onBind with a lifecycle owner, subscribes the labels and visibility toggles to
 * the view model's LiveData. The three RecyclerViews get their layout managers at construction, so
 * adapters can be attached as soon as the binding exists.
 */
package com.garrilix.answer.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.fragment.AnswerIdiomThousandFragment
import com.garrilix.answer.mvvm.viewmodel.AnswerIdiomThousandViewModel
import com.garrilix.mvvm.base.BaseBinding
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FragmentAnswerIdiomThousandBinding(root: View) : BaseBinding(root) {
    /**
     * Each lookup runs once, during construction. An id absent from the inflated layout makes
     * findViewById return null, and assigning that to this non-null property throws right away.
     */
    val flTranslucent: View = root.findViewById(R.id.flTranslucent)
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val answerSignIv: ImageView = root.findViewById(R.id.answerSignIv)
    val lavTimeAcceleration: LottieAnimationView = root.findViewById(R.id.lavTimeAcceleration)
    val answerProgress: ProgressBar = root.findViewById(R.id.answerProgress)
    val levelRecyclerView: RecyclerView = root.findViewById(R.id.levelRecyclerView)
    val luckyPackIv: ImageView = root.findViewById(R.id.luckyPackIv)
    val levelProgress: ProgressBar = root.findViewById(R.id.levelProgress)
    val luckPacketTipIv: View = root.findViewById(R.id.luckPacketTipIv)
    val idiomRecyclerView: RecyclerView = root.findViewById(R.id.idiomRecyclerView)
    val answerLLy: RecyclerView = root.findViewById(R.id.answerLLy)
    val adButton: TextView = root.findViewById(R.id.adButton)
    val skipDayText: TextView = root.findViewById(R.id.skipDayText)
    val cjButton: TextView = root.findViewById(R.id.cjButton)
    val cjTipText: TextView = root.findViewById(R.id.cjTipText)
    val fastPassButton: TextView = root.findViewById(R.id.fastPassButton)
    val partTimeProgress: ProgressBar = root.findViewById(R.id.partTimeProgress)
    val emptyView: View = root.findViewById(R.id.emptyView)
    val animContainer: ViewGroup = root.findViewById(R.id.animContainer)
    /**
     * These two are private because only onBind changes them, from cjEnabledLive and
     * partTimeVisible.
     */
    private val luckyPackBar: View = root.findViewById(R.id.luckyPackBar)
    private val partTimeView: View = root.findViewById(R.id.partTimeView)

    init {
        levelRecyclerView.layoutManager = LinearLayoutManager(root.context, RecyclerView.HORIZONTAL, false)
        // Four columns give four cells a row, which fits AnswerIdiomAdapter's one-idiom-a-row
        // layout only when each idiom has four grids.
        idiomRecyclerView.layoutManager = GridLayoutManager(root.context, 4)
        // Answer keys sit six to a row. AnswerIdiomKeyAdapter hides a used key as INVISIBLE, so
        // the other keys keep their places in this grid.
        answerLLy.layoutManager = GridLayoutManager(root.context, 6)
    }

    /**
     * Only a non-null fragment wires listeners. A null value is stored, and the setter then
     * returns before touching any view.
     */
    var click: AnswerIdiomThousandFragment? = null
        set(value) {
            field = value
            val c = value ?: return
            root.findViewById<View>(R.id.backTv).setOnClickListener { c.backPress() }
            root.findViewById<View>(R.id.howTv).setOnClickListener { c.clickHowAnswer() }
            root.findViewById<View>(R.id.againTv).setOnClickListener { c.clickAgainAnswer() }
            answerSignIv.setOnClickListener { c.onSignClick() }
            luckyPackIv.setOnClickListener { c.clickLuckPacket() }
            adButton.setOnClickListener { c.onAdPass() }
            cjButton.setOnClickListener { c.onLotteryClick() }
            fastPassButton.setOnClickListener { c.clickQuickPass() }
            emptyView.setOnClickListener { c.clickLoadAgain() }
        }

    /**
     * Observation starts at once only if lifecycleOwner is already present. Each run of onBind
     * adds a new set of observers.
     */
    var vm: AnswerIdiomThousandViewModel? = null
        set(value) {
            field = value
            lifecycleOwner?.let { onBind(it) }
        }

    /**
     * Does nothing while vm is null. Each observer writes straight into a view and follows owner's
     * lifecycle: LiveData delivers only while the owner is at least started, and it drops the
     * observers when the owner is destroyed.
     */
    override fun onBind(owner: LifecycleOwner) {
        val vm = vm ?: return
        // Local shorthand that observes with owner and passes each value to block.
        fun <T> LiveData<T>.show(block: (T) -> Unit) = observe(owner) { block(it) }
        // The energy value gets a fixed prefix, so a value "5" shows as 能量:5.
        vm.liveText.show { root.findViewById<TextView>(R.id.liveTv).text = "能量:$it" }
        vm.liveTimeText.show { root.findViewById<TextView>(R.id.liveTimeTv).text = it }
        vm.lavVisible.show { root.findViewById<View>(R.id.liveTimeTv).visibility = if (it) View.VISIBLE else View.GONE }
        vm.countDownText.show { root.findViewById<TextView>(R.id.countDownTv).text = it }
        vm.txDesText.show { root.findViewById<TextView>(R.id.txDesTv).text = it }
        vm.cjEnabledLive.show { luckyPackBar.visibility = if (it) View.VISIBLE else View.INVISIBLE }
        vm.partTimeVisible.show { partTimeView.visibility = if (it) View.VISIBLE else View.GONE }
        // A null or empty value restores the fixed label. For example, "" shows 看视频过关, while
        // "00:30" is shown as is. cjCdText below works the same way.
        vm.adCdText.show { adButton.text = if (it.isNullOrEmpty()) "看视频过关" else it }
        vm.cjCdText.show { cjButton.text = if (it.isNullOrEmpty()) "抽奖" else it }
        vm.cjCountText.show { cjTipText.text = it }
        vm.fastPassEnabled.show { fastPassButton.visibility = if (it) View.VISIBLE else View.GONE }
        // A value "3" shows as 快速闯关×3.
        vm.fastNumText.show { fastPassButton.text = "快速闯关×$it" }
    }

    /**
     * The static bind lets Java and Kotlin callers write FragmentUserWalletBinding-style
     * FragmentAnswerIdiomThousandBinding.bind(view); it only runs the constructor.
     */
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentAnswerIdiomThousandBinding(view)
    }
}
