/*
 * Holds the selection and preload state shared by the players of a scrolling list.
 * updateSelectedIndex records the current item and, from the time since the previous selection,
 * whether the user is scrolling fast, which also sets preloadDelay. resetPreload, then each
 * preloadNext, publishes the next entry of preloadIndexes (offsets from the selected item) through
 * preloadingIndex.
 */
package com.garrilix.hhcd.ui.player

import androidx.lifecycle.MutableLiveData
import kotlin.math.abs

/**
 * 列表播放控制
 *
 * @property onSelectChange 正在播放视频
 * @property preloadDelay 预加载时长
 * @property lastSwitchTime 上次选中时间
 */
class ListControl(
    var preloadEnabled: Boolean = false,  //是否启动预加载
    var preloadingIndex: MutableLiveData<Int> = MutableLiveData(0),
    var onSelectChange: MutableLiveData<Int> = MutableLiveData(0),
) {
    /**
     * Time of the latest updateSelectedIndex call; it starts at 0, so the first call always sees a
     * huge gap and counts as slow.
     */
    private var lastSelectTime = 0L

    // 滑动切换的阈值（毫秒）
    private val fastSwitchThreshold = 400L


    // 当前滑动的索引
    var selectedIndex = 0
        private set

    //快速滑动
    var smoothScroll = false
        private set

    // 下次加载索引
    private var preloadCursor = 0

    //上次选中时间
    private var lastSwitchTime = 0L

    //预加载间隔时间
    var preloadDelay: Long = 800
        private set


    // 需要预加载的数据索引
    var preloadIndexes: Array<Int> = arrayOf(1)
        set(value) {
            field = value
            // An empty array leaves both bounds at 0.
            firstPreloadIndex = field.firstOrNull() ?: 0
            lastPreloadIndex = field.lastOrNull() ?: 0
        }

    //首个预加载数据索引
    var firstPreloadIndex: Int = preloadIndexes.first()
        private set

    //尾部预加载数据索引
    private var lastPreloadIndex: Int = preloadIndexes.last()

    //重置预加载索引
    fun resetPreload() {
        preloadCursor = 0
        preloadNext()
    }

    //下一个预加载
    fun preloadNext() {
        // Post-increment: with the default [1], the first call after resetPreload publishes 1 and
        // sets the cursor to 1; the next call finds nothing and publishes nothing.
        val next = preloadIndexes.getOrNull(preloadCursor++)
        if (next != null) {
            preloadingIndex.value = next
        }
    }

    //判断下标是否在预加载范围内
    fun isInPreloadRange(index: Int): Boolean {
        // Example: selectedIndex 4 with offsets [1] accepts 4 and 5 but not 3, because 3 - 4 = -1.
        return index == selectedIndex || preloadIndexes.contains(index - selectedIndex)
    }

    //更新选择卡片索引
    fun updateSelectedIndex(index: Int) {
        lastSwitchTime = lastSelectTime
        lastSelectTime = System.currentTimeMillis()

        val switchDuration = lastSelectTime - lastSwitchTime

        // Time per step: 600 ms since the last selection, moving from 2 to 3, gives 600 / (1 + 1)
        // = 300 <= 400, so smoothScroll is true and the delay becomes 1500.
        smoothScroll = switchDuration / (abs(selectedIndex - index) + 1) <= fastSwitchThreshold
        preloadDelay = if(smoothScroll) 1500L else 800L
        selectedIndex = index
    }
}
