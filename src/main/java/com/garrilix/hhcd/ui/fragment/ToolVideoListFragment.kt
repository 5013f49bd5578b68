/*
 * Shows a column's videos in a vertical ViewPager2 of VideoPageFragment pages, starting from the
 * list and position passed in. As the user nears the end it loads further pages from
 * VideoTypeListViewModel and appends them. The arguments carry the list, which seeds items, and
 * the page that list reached, which seeds the view model's page so that loading continues after
 * it. Each page finds this fragment as its parent and passes its listControl to its
 * ListVideoPlayer, so every player shares one ListControl.
 */
package com.garrilix.hhcd.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.garrilix.common.bean.VideoItem
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.player.ListControl
import com.garrilix.hhcd.ui.player.ListVideoPlayer
import com.garrilix.hhcd.viewmodel.VideoTypeListViewModel

/** The videos of a column one screen each, opened at a position; a page's player follows its lifecycle. */
class ToolVideoListFragment : Fragment() {
    companion object {
        fun newInstance(type: String, page: Int, position: Int, list: MutableList<VideoItem>) = ToolVideoListFragment().apply {
            // The list is copied into an ArrayList so it can go into the bundle as a Serializable.
            // onCreate reads it back with getSerializable, which also requires VideoItem to be
            // Serializable.
            arguments = bundleOf("TYPE" to type, "PAGE" to page, "POSITION" to position, "LIST" to ArrayList(list))
        }
    }

    val listControl = ListControl()
    private val viewModel: VideoTypeListViewModel by viewModels()
    private val items = arrayListOf<VideoItem>()
    private var hasMore = true
    /**
     * Stays true while a request is pending, so further page changes don't start a second one.
     */
    private var loading = false

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items.addAll(requireArguments().getSerializable("LIST") as ArrayList<VideoItem>)
        // After recreation the view model keeps the page it had reached, so the page is seeded
        // from the arguments only on the first creation.
        if (savedInstanceState == null) viewModel.page = requireArguments().getInt("PAGE")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ViewPager2(inflater.context).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            offscreenPageLimit = 1
            // Given this fragment, the adapter adds its pages to this fragment's child fragment
            // manager. That is what lets requireParentFragment in VideoPageFragment reach this
            // fragment.
            adapter = object : FragmentStateAdapter(this@ToolVideoListFragment) {
                override fun getItemCount() = items.size
                override fun createFragment(position: Int) = VideoPageFragment().apply {
                    arguments = bundleOf("INDEX" to position, "ITEM" to items[position])
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view as ViewPager2
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A load starts once two pages or fewer remain. For example, with 20 items,
                // selecting index 18 or 19 asks for more.
                if (position >= items.size - 2 && hasMore && !loading) {
                    loading = true
                    viewModel.getData(false, requireArguments().getString("TYPE", ""), "20")
                }
            }
        })
        // The jump runs without animation and only on the first creation, because a restored pager
        // brings back its own position.
        if (savedInstanceState == null) pager.setCurrentItem(requireArguments().getInt("POSITION"), false)
        viewModel.getVideoListResult().observe(viewLifecycleOwner) {
            // The flag is cleared even on failure, so the next page change can try again.
            loading = false
            if (it.isSuccess) {
                hasMore = it.hasMore
                items.addAll(it.list)
                // The new range starts at the old size: 20 items plus 20 new ones notify 20
                // insertions at index 20.
                pager.adapter?.notifyItemRangeInserted(items.size - it.list.size, it.list.size)
            }
        }
    }

    class VideoPageFragment : Fragment(R.layout.tool_item_video_list) {
        lateinit var player: ListVideoPlayer
            private set

        @Suppress("DEPRECATION")
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val item = requireArguments().getSerializable("ITEM") as VideoItem
            view.findViewById<TextView>(R.id.tvTitle).text = item.title
            val config = ListVideoPlayer.PlayerConfig(requireArguments().getInt("INDEX"), view.findViewById(R.id.surfaceView), item.url)
            player = ListVideoPlayer(viewLifecycleOwner, (requireParentFragment() as ToolVideoListFragment).listControl, config)
        }
    }
}
