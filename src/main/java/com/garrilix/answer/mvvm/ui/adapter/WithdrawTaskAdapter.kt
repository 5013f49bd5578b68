/*
 * Lists withdraw rules, each with its amount in yuan, its title and a status button.
 */
package com.garrilix.answer.mvvm.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.answer.R
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean

class WithdrawTaskAdapter :
    BaseQuickAdapter<AnswerWithdrawBean.Result.Rule_list, BaseViewHolder>(R.layout.item_withdraw_task) {

    override fun convert(holder: BaseViewHolder, item: AnswerWithdrawBean.Result.Rule_list) {
        holder.setText(R.id.tv_money, "${item.money}元")
            .setText(R.id.tv_title, item.title)
            .setText(R.id.stv_status_btn, when (item.withdraw_status) {
                1 -> "去答题"
                2 -> "去提现"
                else -> "已提现"
            })
            .setEnabled(R.id.stv_status_btn, item.withdraw_status == 1 || item.withdraw_status == 2)
    }
}
