/*
 * Shows sound categories as pages in a pager. initData asks the view model for the category
 * columns. createObserver turns each column that has a target id into a title and a
 * ToolSoundTypeListFragment page, then tells the indicator and the pager to redraw. Both views
 * were bound in initView to those same two lists. currentPosition follows the shown page through
 * the indicator callback and the category chooser. While its view exists, the fragment is
 * subscribed on EventBus and plays the stored charging voice when power connects.
 */
package com.garrilix.hhcd.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.walk.BatteryChangeEvent
import com.garrilix.hhcd.databinding.ToolFragmentSoundTypeBinding
import com.garrilix.hhcd.ui.dialog.SelectMoreDialog
import com.garrilix.hhcd.viewmodel.SoundTypeViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.bindViewPager2
import com.garrilix.mvvm.ext.init
import com.garrilix.mvvm.music.MusicPlayerManager
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.TranslucentLayoutHelper

class ToolSoundTypeFragment :
    BaseDbFragment<SoundTypeViewModel, ToolFragmentSoundTypeBinding>() {

    /**
     * Click handlers that reach the layout through the binding's click variable, set in initView.
     */
    inner class ProxyClick {

        fun openSearch() {
            activity?.let {
                // Opens the search page in a separate hosting activity, and does nothing if the
                // fragment has no activity.
                BaseReplaceFragmentActivity.start(ToolSearchSoundFragment(), it)
            }
        }

        fun toOpenList() {
            // The chooser gets the same titles list as the pager, so an index it returns is a page
            // index. The chosen index moves the pager and becomes currentPosition.
            val popupView = XPopup.Builder(activity)
                .popupAnimation(PopupAnimation.ScaleAlphaFromLeftTop)
                .asCustom(
                    SelectMoreDialog(
                        mActivity,
                        2.5f,
                        titles,
                        currentPosition
                    ) {
                        mDatabind.vpNews.currentItem = it
                        currentPosition = it
                    })
            popupView.show()
        }
    }

    /**
     * Index of the page last shown, starting at the first page. It is passed to the chooser when
     * it opens.
     */
    private var currentPosition = 0
    /**
     * Kept parallel with titles, so titles[i] labels fragments[i]. Both lists are handed to the
     * views in initView and filled later, so they must never be reassigned.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        mViewModel.soundTypes().observe(viewLifecycleOwner) {
            // With no columns, the lists and pages stay as they were.
            it.data.data.cols.let { cols ->
                if (cols.size > 0) {
                    // A new view gets the columns again, so the lists are refilled, not extended.
                    titles.clear()
                    fragments.clear()
                    for (i in 0 until cols.size) {
                        // Columns without a target id are left out of both lists together, which
                        // keeps them aligned. For example, columns A, B and C, where B has no id,
                        // give two pages, A and C.
                        if (!TextUtils.isEmpty(cols[i].targetid)) {
                            titles.add(cols[i].name)
                            fragments.add(
                                ToolSoundTypeListFragment.newInstance(
                                    cols[i].targetid
                                )
                            )
                        }
                    }
                    // The indicator and the pager read the shared lists, so both must be notified
                    // after the lists change.
                    mDatabind.magicIndicator.navigator.notifyDataSetChanged()
                    mDatabind.vpNews.adapter?.notifyDataSetChanged()
                    //预加载
                    mDatabind.vpNews.offscreenPageLimit = 2
                }
            }
        }
    }

    override fun initData() {
        // The response arrives through the LiveData observed in createObserver.
        mViewModel.loadSoundTypes("0", "12")
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ProxyClick()
        // EventBus throws if a subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        mDatabind.vpNews.init(this, fragments)
        // The callback receives the selected page index and stores it.
        mDatabind.magicIndicator.bindViewPager2(
            mDatabind.vpNews,
            titles,
            false,
            3
        ) {
            currentPosition = it
        }

        activity?.let {
            // Gives the translucent spacer the status bar height.
            TranslucentLayoutHelper.setHeight(
                mDatabind.flTranslucent,
                StatusBarUtils.getStatusBarHeight(it)
            )
        }
    }

    /**
     * Plays the stored charging voice. An empty path means none is chosen, since the list page
     * stores "" to clear it. Its priority puts it after the pages, which stop their previews on this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, priority = -1)
    fun onBatteryChangeEvent(data: BatteryChangeEvent?) {
        data?.let {
            // Only a connect event while charging counts. Disconnects and other statuses do
            // nothing.
            if (it.isBatteryChanging && it.status == BatteryChangeEvent.POWER_CONNECTED) {
                val path = SpUtils.getString("BATTERY_CHARGING_VOICE")
                if (!TextUtils.isEmpty(path)) {
                    MusicPlayerManager.getBinder()?.play(path)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with registration in initView, so a recreated view subscribes again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, not only once, so the status bar is set again each time the
        // page returns.
        StatusBarUtils.applyStatusBar(activity)
    }
}
