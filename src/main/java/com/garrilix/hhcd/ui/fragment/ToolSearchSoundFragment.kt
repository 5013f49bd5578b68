/*
 * Runs a sound search screen: it suggests hot keywords, lists matching sounds, previews them, and
 * stores a chosen sound's URL under a preferences key. Each text change searches through the view
 * model and keeps the keyboard open; the IME search key and hot-keyword taps take the same
 * performSearch path but hide the keyboard. Results come back through LiveData observers and are
 * pushed into the list adapter. Previews run on the shared MusicManager service, while
 * lastClickedPosition and playingPosition record which row is playing. resetPlayState must run
 * before the list is replaced, because it indexes the current rows.
 */
package com.garrilix.hhcd.ui.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.bean.walk.BatteryChangeEvent
import com.garrilix.common.model.callshow.SoundTypeListBean
import com.garrilix.hhcd.R
import com.garrilix.hhcd.databinding.ToolFragmentSearchSoundBinding
import com.garrilix.hhcd.ui.adapter.ToolSoundHotAdapter
import com.garrilix.hhcd.ui.adapter.ToolSoundTypeListAdapter
import com.garrilix.hhcd.viewmodel.SearchSoundViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setup
import com.garrilix.mvvm.music.MusicListener
import com.garrilix.mvvm.music.MusicManager
import com.lxj.xpopup.util.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.SpUtil
import unnamed.StatusBarUtils

class ToolSearchSoundFragment:BaseDbFragment<SearchSoundViewModel,ToolFragmentSearchSoundBinding>() {

    private val soundHotAdapter by lazy { ToolSoundHotAdapter() } //  热门搜索adapter
    private val soundSearchAdapter by lazy { ToolSoundTypeListAdapter() }//根据输入文字的adapter
    /**
     * -1 means no row is selected. resetPlayState indexes the list with this value, so it must go
     * back to -1 before the rows are replaced.
     */
    private var lastClickedPosition = -1 //当前点击位置
    /**
     * Only a tap on a new row sets this value, and it is not cleared here. onFinish therefore
     * checks it against the current size, because it may point past a shorter list.
     */
    private var playingPosition = -1 //播放完成后 需要更新的位置

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.click = ClickProxy()
        mDatabind.vm = mViewModel
        StatusBarUtils.setLightStatusBar(activity)
        binds()
    }

    private fun binds() {
        // The listener is set only if the service already exists. onFinish leaves
        // lastClickedPosition alone, so a later tap on that row goes to the resume branch, not the
        // play branch.
        MusicManager.service?.setListener(object : MusicListener {

            @SuppressLint("NotifyDataSetChanged")
            override fun onFinish() {
                if(playingPosition!=-1&&playingPosition<soundSearchAdapter.data.size) {
                    soundSearchAdapter.data[playingPosition].play = false
                    soundSearchAdapter.notifyDataSetChanged()
                }
            }
        })

        // EventBus refuses to register the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupRecyclerViews()

        // The keyboard request waits 200 ms on the main thread. lifecycleScope cancels it if the
        // fragment is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200L)
            KeyboardUtils.showSoftInput(mDatabind.etSearch)
        }

        mDatabind.titleBar.setOnTitleBarListener(object : OnTitleBarListener{
            override fun onLeftClick(titleBar: TitleBar) {
                activity?.finish()
            }
        })

        mDatabind.etSearch.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(mDatabind.etSearch.text.toString())
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        mDatabind.etSearch.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The text is trimmed, so a field holding only spaces shows the empty state and
                // starts no search.
                val content:String = mDatabind.etSearch.text.toString().trim()
                mViewModel.clearVisible.value = content.isNotEmpty()
                mViewModel.emptyVisible.value = content.isEmpty()
                resetPlayState()

                if (content.isNotEmpty()) { // 搜索内容不为空，立即搜索
                    // Every change starts its own search, with no debounce, and the keyboard stays
                    // open while typing.
                    performSearch(content, false)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }



    override fun initData() {
        super.initData()
        mViewModel.loadHotSounds()
    }

    override fun createObserver() {
        super.createObserver()
        // The observers are bound to the view lifecycle, so they stop when the view is destroyed.
        mViewModel.hotSounds.observe(viewLifecycleOwner){list -> applyHotSounds(list)}
        mViewModel.searchResults.observe(viewLifecycleOwner){list -> applySearchResults(list)}
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerViews() {
        mDatabind.rvSoundHot.setup(GridLayoutManager(context, 2), soundHotAdapter, false)
        soundHotAdapter.setOnItemClickListener{ adapter, view, position -> onHotItemClick(adapter, view, position) }

        mDatabind.rvSoundSearch.setup(LinearLayoutManager(context), soundSearchAdapter, false)
        soundSearchAdapter.setEmptyView(R.layout.tool_empty_search_sound)
        // View.setOnScrollChangeListener needs API 23, so on older devices scrolling does not hide
        // the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDatabind.rvSoundSearch.setOnScrollChangeListener { view, x, y, oldX, oldY ->
                onRecyclerScroll(view, x, y, oldX, oldY)
            }
        }
        soundSearchAdapter.apply {
            setOnItemClickListener { adapter, view, position ->
                onSoundItemClick(this@apply,adapter, view, position)
            }
            setOnItemChildClickListener { adapter, view, position ->
                onSetSoundClick(this@apply,adapter, view, position)
            }
        }
    }

    private fun applyHotSounds(list:List<String>?) {
        soundHotAdapter.setList(list)
    }




    private fun applySearchResults(list: List<SoundTypeListBean.Result.Data.Data_2>?) {
        // Search mode is turned on before setList. This lets an empty or null result show the
        // empty-search layout.
        soundSearchAdapter.setSearchMode(true)
        soundSearchAdapter.setList(list)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun performSearch(content:String, hideKeyboard:Boolean = true) {
        // The IME search key and hot-keyword taps use the default true, and typing passes false.
        if(hideKeyboard){
            KeyboardUtils.hideSoftInput(mDatabind.etSearch)
            mViewModel.keyboardVisible.value = false
            mDatabind.etSearch.clearFocus()
        }else{
            mViewModel.keyboardVisible.value = true
        }

        // For empty content, only the keyboard state above changes.
        if (!TextUtils.isEmpty(content)) {
            // The rows are replaced, so the preview stops and the clicked row is forgotten first.
            resetPlayState()
            // Search mode stays off until results arrive, so the emptied list shows no empty view
            // meanwhile; applySearchResults turns it back on and fills the list.
            soundSearchAdapter.setSearchMode(false)//先关闭搜索模式，结果返回后再开启
            soundSearchAdapter.data.clear()
            soundSearchAdapter.notifyDataSetChanged()
            mViewModel.emptyVisible.value = false
            mViewModel.search(content)
        }
    }

    inner class ClickProxy{
        fun clearSearchText(){
            // Only the view model value is cleared; this method does not touch the field.
            mViewModel.searchText.value = ""
        }

        fun focusSearchInput(){
            mDatabind.etSearch.apply{
                // This only makes the field focusable and sets keyboardVisible. The method does
                // not request the keyboard itself.
                isFocusable = true
                mViewModel.keyboardVisible.value = true
            }
        }
    }

    private fun onRecyclerScroll(view: View, x: Int, y: Int, oldX: Int, oldY: Int) {
        // The check uses the previous offset oldY, not a delta. For example, a scroll starting at
        // oldY 0 keeps the keyboard, while one starting at 10 hides it.
        if (oldY >= 3 || oldY <= -3) {
            KeyboardUtils.hideSoftInput(mDatabind.etSearch)
            mViewModel.keyboardVisible.value = false
        }
    }

    private fun onSetSoundClick(soundAdapter:ToolSoundTypeListAdapter, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tvSetSound -> {
                // Tapping toggles the setting. If A is stored and A is tapped, the value becomes
                // empty; tapping B stores B. Then every row is redrawn.
                val sound = soundAdapter.data[position].audiourl
                SpUtil.put("BATTERY_CHARGING_VOICE",
                    if (sound == SpUtil.getString("BATTERY_CHARGING_VOICE")) "" else sound)
                soundAdapter.notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onSoundItemClick(soundAdapter:ToolSoundTypeListAdapter,adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A second tap on the same row toggles the preview, based on whether the service is
        // playing.
        if (lastClickedPosition == position) {
            if (MusicManager.service?.isPlaying == true) {
                MusicManager.service?.pause()
                soundSearchAdapter.data[position].play = false
                soundSearchAdapter.notifyDataSetChanged()
            } else {
                MusicManager.service?.resume()
                soundSearchAdapter.data[position].play = true
                soundSearchAdapter.notifyDataSetChanged()
            }
        } else {
            // All flags are cleared first, so only the new row is marked as playing.
            // playingPosition records that row so onFinish can unmark it.
            for (index in 0 until soundSearchAdapter.data.size) {
                soundSearchAdapter.data[index].play = false
            }
            soundSearchAdapter.data[position].play = true
            soundSearchAdapter.notifyDataSetChanged()
            MusicManager.service?.play(soundAdapter.data[position].audiourl)
            playingPosition = position
        }
        lastClickedPosition = position
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun resetPlayState() {
        // This pauses the preview rather than stopping it. lastClickedPosition indexes the current
        // list, which is why callers run this before replacing the rows.
        if (lastClickedPosition != -1) {
            MusicManager.service?.pause()
            soundSearchAdapter.data[lastClickedPosition].play = false
            soundSearchAdapter.notifyDataSetChanged()
            lastClickedPosition = -1
        }
    }

    private fun onHotItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The keyword is put into searchText, then searched straight away with the keyboard
        // hidden.
        mViewModel.searchText.value = soundHotAdapter.data[position]
        performSearch(soundHotAdapter.data[position])
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onBatteryChangeEvent(event: BatteryChangeEvent?) {
        // A charging event with status POWER_CONNECTED stops any preview that is playing.
        if (event != null&& event.isBatteryChanging&& event.status == BatteryChangeEvent.POWER_CONNECTED) {
            resetPlayState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in binds, so events stop once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses any preview and hides the keyboard.
        resetPlayState()
        KeyboardUtils.hideSoftInput(mDatabind.etSearch)
    }
}
