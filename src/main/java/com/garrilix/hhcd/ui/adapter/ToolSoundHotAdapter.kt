/*
 * Binds each hot search word, a plain string, to tvHot in a tool_item_sound_hot row.
 */
package com.garrilix.hhcd.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.hhcd.R

class ToolSoundHotAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tool_item_sound_hot) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvHot, item)
    }
}
