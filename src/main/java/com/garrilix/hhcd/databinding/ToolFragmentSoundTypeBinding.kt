/*
 * Holds the sound type page's views and forwards taps on the search text and the more button to
 * click, as openSearch and toOpenList. magicIndicator and vpNews are only exposed; nothing here
 * connects them.
 */
package com.garrilix.hhcd.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.fragment.ToolSoundTypeFragment
import com.garrilix.hhcd.viewmodel.SoundTypeViewModel
import com.garrilix.mvvm.base.BaseBinding
import net.lucode.hackware.magicindicator.MagicIndicator

class ToolFragmentSoundTypeBinding(root: View) : BaseBinding(root) {
    val flTranslucent: FrameLayout = root.findViewById(R.id.flTranslucent)
    val magicIndicator: MagicIndicator = root.findViewById(R.id.magicIndicator)
    val vpNews: ViewPager2 = root.findViewById(R.id.vpNews)
    var vm: SoundTypeViewModel? = null
    var click: ToolSoundTypeFragment.ProxyClick? = null

    init {
        // tvSearch and ivMore are looked up only to attach listeners and are not kept as fields.
        root.findViewById<View>(R.id.tvSearch).setOnClickListener { click?.openSearch() }
        root.findViewById<View>(R.id.ivMore).setOnClickListener { click?.toOpenList() }
    }

    companion object {
        /**
         * Inflates detached, then adds the root to parent only when attachToParent is true and
         * parent is non-null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ToolFragmentSoundTypeBinding(inflater.inflate(R.layout.tool_fragment_sound_type, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
