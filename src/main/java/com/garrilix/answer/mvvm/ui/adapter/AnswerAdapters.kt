/*
 * BaseQuickAdapter adapters for the answer page's level nodes, idiom cells and answer keys. Each
 * convert only maps one bean's fields to its item view. None of them keeps state, so a changed
 * bean shows only after its item is rebound.
 */
package com.garrilix.answer.mvvm.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.answer.R
import com.garrilix.common.bean.ccy.AnswerKeyBean
import com.garrilix.common.bean.ccy.IdiomCharsBean
import com.garrilix.common.bean.ccy.QuestionIdiomBean

/** The level nodes: done (gkStatus 2), current (1) or ahead, with the withdraw note of a cash level. */
class AnswerLevelAdapter : BaseQuickAdapter<QuestionIdiomBean.Gk, BaseViewHolder>(R.layout.item_answer_level) {
    override fun convert(holder: BaseViewHolder, item: QuestionIdiomBean.Gk) {
        holder.setText(R.id.levelNumTv, "第${item.gkNum}关")
            .setBackgroundColor(R.id.levelNumTv, when (item.gkStatus) {
                2 -> Color.parseColor("#2E7D32")
                1 -> Color.parseColor("#E65100")
                else -> Color.parseColor("#616161")
            })
            .setText(R.id.levelMsgTv, item.withdraMsg)
            .setGone(R.id.levelMsgTv, item.withdraMsg.isNullOrEmpty())
    }
}

/** The cells of the idioms, an idiom a row: given characters, blanks, the selected blank and solved cells. */
class AnswerIdiomAdapter : BaseQuickAdapter<IdiomCharsBean.GridsBean, BaseViewHolder>(R.layout.item_answer_idiom) {
    override fun convert(holder: BaseViewHolder, item: IdiomCharsBean.GridsBean) {
        holder.setText(R.id.idiomTv, item.idiom)
        // The order of the checks matters. A completed cell takes its color even when it is also
        // blank or selected, and isSelect counts only for blank cells (isSpace true).
        val color = when {
            item.isComplete -> "#A5D6A7"
            !item.isSpace -> "#FFE0B2"
            item.isSelect -> "#FFEB3B"
            else -> "#FFFFFF"
        }
        holder.getView<ImageView>(R.id.animIv).setImageDrawable(ColorDrawable(Color.parseColor(color)))
    }
}

/** The key pad: a used key keeps its slot but is hidden. */
class AnswerIdiomKeyAdapter : BaseQuickAdapter<AnswerKeyBean, BaseViewHolder>(R.layout.item_answer_key) {
    override fun convert(holder: BaseViewHolder, item: AnswerKeyBean) {
        holder.setText(R.id.idiomKeyTv, item.idiom)
        // INVISIBLE keeps the key's slot, so the remaining keys do not shift in the grid.
        holder.itemView.visibility = if (item.isHide) View.INVISIBLE else View.VISIBLE
    }
}
