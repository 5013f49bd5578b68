/*
 * Shows one category's videos in a two-column staggered grid, with pull-to-refresh and load-more.
 * The category id comes in through the "TYPE" argument set by newInstance and is read in initView.
 * Every request sends that id with a page size of "20". Results arrive through the
 * getVideoListResult observer, which records the page number and passes the list to loadListData.
 * Tapping an item opens ToolVideoListFragment with the category, the latest page, the tapped
 * position and a copy of the loaded items.
 */
package com.garrilix.hhcd.ui.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.garrilix.hhcd.databinding.ToolFragmentVideoTypeListBinding
import com.garrilix.hhcd.ui.adapter.ToolVideoTypeListAdapter
import com.garrilix.hhcd.viewmodel.VideoTypeListViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.loadListData
import com.garrilix.mvvm.ext.setupList
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.StatusBarUtils

class ToolVideoTypeListFragment : BaseDbFragment<VideoTypeListViewModel, ToolFragmentVideoTypeListBinding>() {
    companion object {
        fun newInstance(type: String) = ToolVideoTypeListFragment().apply {
            val bundle = Bundle()
            bundle.putString("TYPE", type)
            arguments = bundle
        }
    }

     /**
      * Fallback for when no TYPE argument is present. initView uses the same value as the default
      * for getString.
      */
     private var type: String = "315873"
     private var page: Int = 0
     private val videoTypeListAdapter: ToolVideoTypeListAdapter by lazy { ToolVideoTypeListAdapter() }


    override fun createObserver() {
        mViewModel.getVideoListResult().observe(viewLifecycleOwner, Observer {
            // Saved so that an item click passes the most recently loaded page number to the
            // detail screen.
            page = it.getPageNum()
            it.loadListData(videoTypeListAdapter, mDatabind.refreshLayout)
        })
    }

    override fun initData() {
        //请求数据
        loadData(true)
    }

    override fun initView(savedInstanceState: Bundle?){
        //状态页配置
        mDatabind.vm = mViewModel
        arguments?.run {
            // getString returns the default when the key is missing, so type keeps the fallback
            // value.
            type = this.getString("TYPE", "315873")
        }
        setupRecyclerView()
        mDatabind.refreshLayout.setOnRefreshListener {
            loadData(true)
        }
        mDatabind.refreshLayout.setOnLoadMoreListener { loadData(false) }
    }

    override fun onResume() {
        super.onResume()
        StatusBarUtils.refreshStatusBar(mActivity)
        // Reload on resume only when the adapter's data is empty, so coming back from the detail
        // screen keeps the list already loaded.
        if (videoTypeListAdapter.data.isEmpty()) {
            loadData(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupRecyclerView() {
        mDatabind.rvVideo
            .setupList(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), videoTypeListAdapter, false)
        // toMutableList copies the adapter's current items, so the detail screen gets a snapshot
        // of what is loaded now.
        videoTypeListAdapter.setOnItemClickListener{ _, _, position ->
            BaseReplaceFragmentActivity.start(ToolVideoListFragment.newInstance(type, page, position, videoTypeListAdapter.data.toMutableList()),mActivity)
        }
    }

    /**
     * 获取数据
     */
    private fun loadData(isFresh: Boolean) {
        // isFresh is true for the first load, for pull-to-refresh and for an empty list on resume.
        // It is false only for load-more, so only one of the two indicators is finished.
        if (isFresh) {
            mDatabind.refreshLayout.finishRefresh(8000)
        } else {
            mDatabind.refreshLayout.finishLoadMore(8000)
        }
        // The view model receives isFresh to tell a reload apart from the next page, and the
        // result comes back through the observer in createObserver.
        mViewModel.getData(isFresh, type, "20")
    }
}
