/*
 * Shows a tab strip and a ViewPager2 of video category pages built from the columns that the view
 * model fetches. initView hands the pager and the indicator the titles and fragments lists while
 * they are still empty. createObserver later fills both lists and notifies both views, so the two
 * lists must stay aligned index by index. currentPosition holds the selected page. The indicator
 * callback and the popup's selection both update it, and it is passed to the popup as the initial
 * selection.
 */
package com.garrilix.hhcd.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.garrilix.hhcd.databinding.ToolFragmentVideoTypeBinding
import com.garrilix.hhcd.ui.dialog.SelectMoreDialog
import com.garrilix.hhcd.viewmodel.VideoTypeViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.bindViewPager2
import com.garrilix.mvvm.ext.setupWithFragments
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import unnamed.StatusBarUtils
import unnamed.TranslucentLayoutHelper

class ToolVideoTypeFragment : BaseDbFragment<VideoTypeViewModel, ToolFragmentVideoTypeBinding>() {
    private val titles = arrayListOf<String>()
    private val fragments = ArrayList<Fragment>()
    private var currentPosition: Int = 0

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        mViewModel.getlistData().observe(viewLifecycleOwner, Observer {
            val dataList = it.data.data.cols
            // An empty column list leaves the tabs already shown unchanged.
            if (dataList.size > 0) {
                // A new view gets the columns again, so the lists are refilled, not extended.
                titles.clear()
                fragments.clear()
                for (i in 0 until dataList.size) {
                    // Columns with an empty targetid are skipped, so a tab index can differ from
                    // its column index. For example, columns A (id), B (empty), C (id) give two
                    // tabs, A at 0 and C at 1.
                    if (!TextUtils.isEmpty(dataList.get(i).targetid)) {
                        titles.add(dataList.get(i).name)
                        fragments.add(ToolVideoTypeListFragment.newInstance(dataList.get(i).targetid))
                    }
                }
                mDatabind.magicIndicator.navigator.notifyDataSetChanged()
                mDatabind.vpNews.adapter?.notifyDataSetChanged()
                // ViewPager2 keeps two pages on each side of the current one, so nearby category
                // lists are not rebuilt on every swipe.
                mDatabind.vpNews.offscreenPageLimit = 2
            }
        })
    }

    override fun initData() {
        //请求数据
        mViewModel.getData("0", "12")
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView(savedInstanceState: Bundle?) {
        //状态页配置
        mDatabind.vm = mViewModel
        mDatabind.click = ProxyClick()
        //沉浸式状态栏
        activity?.run {
            TranslucentLayoutHelper.adjustToStatusBar(mDatabind.flTranslucent, StatusBarUtils.getStatusBarHeight(this))
        }
        // These are the same titles and fragments lists that createObserver refills later.
        mDatabind.vpNews.setupWithFragments(this, fragments)
        mDatabind.magicIndicator.bindViewPager2(
            mDatabind.vpNews, titles, false, 3
        ) {
            // Keeps currentPosition in step when the user picks a tab in the indicator, so the
            // popup opens on the right entry.
            currentPosition = it
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Bound to the layout through mDatabind.click in initView.
     */
    inner class ProxyClick {
        fun toOpenList() {
            XPopup.Builder(activity)
                .popupAnimation(PopupAnimation.ScaleAlphaFromLeftTop)
                .asCustom(
                    SelectMoreDialog(mActivity, 1f, titles, currentPosition) {
                        // Moves the pager to the chosen index. Because titles and fragments share
                        // indices, the chosen title matches its page.
                        mDatabind.vpNews.setCurrentItem(it)
                        currentPosition = it
                    }
                ).show()
        }
    }

}
