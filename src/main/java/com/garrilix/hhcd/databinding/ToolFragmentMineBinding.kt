/*
 * Holds the mine page's views, found once at construction, with slots for its view model and click
 * handler. Every id must exist in the layout, or construction fails with a NullPointerException.
 */
package com.garrilix.hhcd.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.fragment.ToolMineFragment
import com.garrilix.hhcd.viewmodel.ToolMineViewModel
import com.garrilix.mvvm.base.BaseBinding

class ToolFragmentMineBinding(root: View) : BaseBinding(root) {
    val flTranslucent: FrameLayout = root.findViewById(R.id.flTranslucent)
    val avatarIv: ImageView = root.findViewById(R.id.avatarIv)
    val rvUser: RecyclerView = root.findViewById(R.id.rvUser)
    var vm: ToolMineViewModel? = null
    var click: ToolMineFragment.ClickProxy? = null

    companion object {
        /**
         * Inflates without attaching, so the inflater returns the layout root itself, then adds it
         * to parent when asked; a null parent is never added to.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ToolFragmentMineBinding(inflater.inflate(R.layout.tool_fragment_mine, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
