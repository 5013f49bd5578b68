/*
 * Looks up the wallet page's views once from root and exposes them to the page. The only view
 * filled here is the balance text, taken from a wallet network result. The list, refresh layout
 * and buttons are driven by whoever holds the binding.
 */
package com.garrilix.answer.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrilix.answer.R
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.network.NetworkResult
import com.garrilix.mvvm.base.BaseBinding

class FragmentUserWalletBinding(root: View) : BaseBinding(root) {
    /**
     * title_bar is wrapped in an anonymous BaseBinding rooted at that view, instead of being
     * stored as a plain View.
     */
    val titleBar = object : BaseBinding(root.findViewById(R.id.title_bar)) {}
    val flStatusBar: View = root.findViewById(R.id.fl_status_bar)
    val ivBack: View = root.findViewById(R.id.iv_back)
    val tvWithdrawDetail: View = root.findViewById(R.id.tv_withdraw_detail)
    val tvBtnWithdraw: View = root.findViewById(R.id.tv_btn_withdraw)
    val refreshLayout: SwipeRefreshLayout = root.findViewById(R.id.refresh_layout)
    val tvMoney: TextView = root.findViewById(R.id.tv_money)
    val flLevel: View = root.findViewById(R.id.fl_level)
    val tvLevelTitle: TextView = root.findViewById(R.id.tv_level_title)
    val tvLevelDesc: TextView = root.findViewById(R.id.tv_level_desc)
    val rvTaskList: RecyclerView = root.findViewById(R.id.rv_task_list)
    val tvNoData: View = root.findViewById(R.id.tv_no_data)

    /**
     * A null result, or a result whose data is null, passes null to setText, which clears the
     * balance.
     */
    fun setWalletResult(walletResult: NetworkResult<AnswerWithdrawBean.Result>?) {
        tvMoney.text = walletResult?.data?.money
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentUserWalletBinding(view)
    }
}
