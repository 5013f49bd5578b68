/*
 * Renders sound rows from Data_2 items, marking the playing row and any row whose audiourl equals
 * the string SpUtils holds under BATTERY_CHARGING_VOICE.
 */
package com.garrilix.hhcd.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.callshow.SoundTypeListBean
import com.garrilix.hhcd.R
import unnamed.SpUtils

/** Sound rows: the play mark, the title and the "set as charging voice" control. */
class ToolSoundTypeListAdapter :
    BaseQuickAdapter<SoundTypeListBean.Result.Data.Data_2, BaseViewHolder>(R.layout.tool_item_sound) {

    init {
        // Registers tvSetSound so taps on it reach the adapter's child click listener.
        addChildClickViewIds(R.id.tvSetSound)
    }

    /** The empty view shows only once a search has answered. */
    fun setSearchMode(on: Boolean) {
        isUseEmpty = on
    }

    override fun convert(holder: BaseViewHolder, item: SoundTypeListBean.Result.Data.Data_2) {
        // The saved value is read on every bind, so after a new voice is saved, refreshing the
        // rows moves the mark; rows that share a URL are all marked.
        val isSet = item.audiourl == SpUtils.getString("BATTERY_CHARGING_VOICE")
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvPlay, if (item.isPlay) R.string.sound_playing else R.string.sound_paused)
        holder.setText(R.id.tvSetSound, if (isSet) R.string.sound_is_set else R.string.sound_set)
        // The selected states let the row and the set control pick their look from isPlay and
        // isSet.
        holder.itemView.isSelected = item.isPlay
        holder.getView<View>(R.id.tvSetSound).isSelected = isSet
    }
}
