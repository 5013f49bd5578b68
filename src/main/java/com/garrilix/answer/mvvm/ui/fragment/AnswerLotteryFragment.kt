/*
 * A lottery page that reuses the dialog layout as a full fragment. The main button asks the server
 * for a draw and shows either the prize or the result's message. The second button finishes the
 * host activity.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrilix.answer.R
import com.garrilix.common.network.apiCall
import kotlinx.coroutines.launch

/** The lottery page: each draw asks the server and shows the prize. */
class AnswerLotteryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_answer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prize = view.findViewById<TextView>(R.id.dialogContentTv)
        view.findViewById<TextView>(R.id.dialogTitleTv).text = "幸运抽奖"
        prize.text = "点击抽奖，赢能量和加速"
        view.findViewById<TextView>(R.id.dialogConfirmTv).apply {
            text = "抽奖"
            setOnClickListener {
                // The button is disabled while a draw is in flight, so repeated taps cannot start
                // overlapping requests.
                isEnabled = false
                lifecycleScope.launch {
                    val result = apiCall { answerLottery() }
                    // Non-null data is shown after 恭喜获得：. Null data shows result.message instead.
                    prize.text = result.data?.let { "恭喜获得：$it" } ?: result.message
                    // Re-enabled after either outcome.
                    isEnabled = true
                }
            }
        }
        view.findViewById<TextView>(R.id.dialogCancelTv).apply {
            text = "返回"
            visibility = View.VISIBLE
            setOnClickListener { activity?.finish() }
        }
    }
}
