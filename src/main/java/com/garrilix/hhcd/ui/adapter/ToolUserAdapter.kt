/*
 * Fills one row of the tool list with its title. Only the row titled 清理缓存 also gets a right-hand
 * text, the total cache size from CacheUtils followed by MB.
 */
package com.garrilix.hhcd.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.walk.ToolWalkUserModel
import com.garrilix.common.utils.CacheUtils
import com.garrilix.hhcd.R

class ToolUserAdapter : BaseQuickAdapter<ToolWalkUserModel.Result.MyList, BaseViewHolder>(R.layout.tool_item_user) {
    override fun convert(holder: BaseViewHolder, item: ToolWalkUserModel.Result.MyList) {
        holder.setText(R.id.tvTitle, item.title)
        // The right text is set on every row, even when it is empty, so a recycled holder never
        // keeps the cache row's size.
        holder.setText(R.id.tvRight, if (item.title == "清理缓存") "${CacheUtils.totalCacheSize(context)}MB" else "")
    }
}
