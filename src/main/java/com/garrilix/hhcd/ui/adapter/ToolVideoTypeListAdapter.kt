/*
 * Fills a video column item with its title and with a cover that AvatarLoader loads from the
 * item's cover URL.
 */
package com.garrilix.hhcd.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.VideoItem
import com.garrilix.hhcd.R
import unnamed.AvatarLoader

class ToolVideoTypeListAdapter : BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.tool_item_video_type) {
    override fun convert(holder: BaseViewHolder, item: VideoItem) {
        holder.setText(R.id.tvTitle, item.title)
        val cover = holder.getView<ImageView>(R.id.ivCover)
        // Clearing first stops a recycled holder from showing the previous item's cover while the
        // new one loads, or after that load fails.
        cover.setImageDrawable(null)
        AvatarLoader.load(context, item.cover, cover)
    }
}
