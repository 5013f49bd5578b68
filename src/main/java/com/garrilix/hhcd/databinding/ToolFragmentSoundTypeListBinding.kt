/*
 * Holds the sound list page's refresh layout and sound RecyclerView, found at construction, plus a
 * view model slot; each id must exist in the layout.
 */
package com.garrilix.hhcd.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.hhcd.R
import com.garrilix.hhcd.viewmodel.SoundTypeListViewModel
import com.garrilix.mvvm.base.BaseBinding
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ToolFragmentSoundTypeListBinding(root: View) : BaseBinding(root) {
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val rvSound: RecyclerView = root.findViewById(R.id.rvSound)
    var vm: SoundTypeListViewModel? = null

    companion object {
        /**
         * Inflation stays detached; the root joins parent only on request and only when parent is
         * non-null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ToolFragmentSoundTypeListBinding(inflater.inflate(R.layout.tool_fragment_sound_type_list, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
