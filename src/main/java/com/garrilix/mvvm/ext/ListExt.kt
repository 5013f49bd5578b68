/*
 * Helpers for paged lists: wiring a RecyclerView, or a ViewPager2 of fragments, and ListState,
 * which a view model posts for each loaded page. parseState applies a ListState to a
 * BaseQuickAdapter and a SmartRefreshLayout. setupList, setupWithFragments and loadListData are
 * other names for the same calls.
 */
package com.garrilix.mvvm.ext

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

fun RecyclerView.setup(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    setDivide: Boolean = true
): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    // Each call adds one more divider decoration, so a list set up twice gets two dividers.
    if (setDivide) addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    return this
}

fun RecyclerView.setupList(layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>, setDivide: Boolean = true) =
    setup(layoutManager, adapter, setDivide)

/** The pager shows [fragments] as they stand: fill the list later and notify the adapter. */
fun ViewPager2.init(fragment: Fragment, fragments: ArrayList<Fragment>): ViewPager2 {
    adapter = object : FragmentStateAdapter(fragment) {
        override fun getItemCount() = fragments.size
        // The list's own fragment object is handed over for each position, so each one belongs to
        // a single position of a single pager.
        override fun createFragment(position: Int) = fragments[position]
    }
    return this
}

fun ViewPager2.setupWithFragments(fragment: Fragment, fragments: ArrayList<Fragment>) = init(fragment, fragments)

/** One page of a paged list: the first page when [isRefresh], else the next one. */
class ListState<T>(
    val isRefresh: Boolean,
    val isSuccess: Boolean,
    val list: List<T> = emptyList(),
    val hasMore: Boolean = false,
    private val pageNum: Int = 0,
    val errorMsg: String? = null
) {
    fun getPageNum() = pageNum
}

fun <T> ListState<T>.parseState(adapter: BaseQuickAdapter<T, *>, refreshLayout: SmartRefreshLayout) {
    if (isSuccess) {
        // On failure the adapter keeps its rows. On success a refresh replaces them and a
        // load-more appends to them.
        if (isRefresh) adapter.setList(list) else adapter.addData(list)
    }
    // A successful page with hasMore false gives noMore true, so the layout shows there is nothing
    // further. On failure a refresh gets null, and a load-more gets false because null == true is
    // false.
    val noMore = if (isSuccess) !hasMore else null
    if (isRefresh) refreshLayout.finishRefresh(0, isSuccess, noMore) else refreshLayout.finishLoadMore(0, isSuccess, noMore == true)
}

fun <T> ListState<T>.loadListData(adapter: BaseQuickAdapter<T, *>, refreshLayout: SmartRefreshLayout) = parseState(adapter, refreshLayout)
