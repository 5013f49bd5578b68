/*
 * Holds the video list page's refresh layout and video RecyclerView, found at construction, plus a
 * view model slot; each id must exist in the layout.
 */
package com.garrilix.hhcd.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.hhcd.R
import com.garrilix.hhcd.viewmodel.VideoTypeListViewModel
import com.garrilix.mvvm.base.BaseBinding
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ToolFragmentVideoTypeListBinding(root: View) : BaseBinding(root) {
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val rvVideo: RecyclerView = root.findViewById(R.id.rvVideo)
    var vm: VideoTypeListViewModel? = null

    companion object {
        /**
         * The root is inflated detached and added to parent only on request and only when parent
         * is non-null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ToolFragmentVideoTypeListBinding(inflater.inflate(R.layout.tool_fragment_video_type_list, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
