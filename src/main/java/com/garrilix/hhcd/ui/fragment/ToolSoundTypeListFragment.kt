/*
 * Shows one category of sounds in pages loaded by its view model, for the type id given in its
 * arguments. A row can be previewed through the shared music player, and its audio URL can be
 * stored as the charging voice in SpUtils. selectedPosition is the row last tapped, or -1 for
 * none, and decides between toggling pause and starting a new track. playingPosition is the row
 * last started, and only the finish callback reads it. stopPlayback resets the preview on refresh,
 * on pause and when power connects, and each row's isPlay flag records whether it shows as
 * playing.
 */
package com.garrilix.hhcd.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrilix.common.bean.walk.BatteryChangeEvent
import com.garrilix.hhcd.R
import com.garrilix.hhcd.databinding.ToolFragmentSoundTypeListBinding
import com.garrilix.hhcd.ui.adapter.ToolSoundTypeListAdapter
import com.garrilix.hhcd.viewmodel.SoundTypeListViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.parseState
import com.garrilix.mvvm.ext.setup
import com.garrilix.mvvm.music.MusicPlayListener
import com.garrilix.mvvm.music.MusicPlayerManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.SpUtils

class ToolSoundTypeListFragment :
    BaseDbFragment<SoundTypeListViewModel, ToolFragmentSoundTypeListBinding>() {

    /**
     * One adapter for the fragment's life, so the data kept across view recreation stays with it.
     */
    private val soundAdapter by lazy { ToolSoundTypeListAdapter() }
    /**
     * Default type id, replaced by the TYPE argument in initView.
     */
    private var type = "315873"
    /**
     * Set to -1 by stopPlayback, which leaves playingPosition as it is.
     */
    private var selectedPosition = -1
    private var playingPosition = -1

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        mDatabind.rvSound.setup(
            LinearLayoutManager(context),
            soundAdapter,
            false
        )

        soundAdapter.setOnItemClickListener { _, _, position ->
            if (selectedPosition == position) {
                if (MusicPlayerManager.getBinder()?.isPlaying() == true) {
                    MusicPlayerManager.getBinder()?.pause()
                    soundAdapter.data[position].isPlay = false
                    soundAdapter.notifyDataSetChanged()
                } else {
                    MusicPlayerManager.getBinder()?.resume()
                    soundAdapter.data[position].isPlay = true
                    soundAdapter.notifyDataSetChanged()
                }
            } else {
                // A tap on a different row clears every flag, so only the new row shows as
                // playing.
                for (i in 0 until soundAdapter.data.size) {
                    soundAdapter.data[i].isPlay = false
                }

                //准备播放
                soundAdapter.data[position].isPlay = true
                soundAdapter.notifyDataSetChanged()

                MusicPlayerManager.getBinder()
                    ?.play(soundAdapter.data[position].audiourl)

                playingPosition = position
            }

            // Recorded in both branches, so the next tap on this row toggles it.
            selectedPosition = position
        }

        soundAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvSetSound -> {
                    // Tapping the set button on the row that is already stored clears the voice to
                    // "", and any other row's URL replaces it. For example, with X stored, tapping
                    // X stores "", while tapping Y stores Y.
                    val audiourl = soundAdapter.data[position].audiourl
                    val originPath = SpUtils.getString("BATTERY_CHARGING_VOICE")
                    SpUtils.putString(
                        "BATTERY_CHARGING_VOICE",
                        if (audiourl == originPath) "" else audiourl
                    )
                    // A full redraw, since both the old and the new stored row change how they
                    // look.
                    soundAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun stopPlayback() {
        // With no row selected there is nothing to stop. The player is paused, not released.
        if (selectedPosition != -1) {
            MusicPlayerManager.getBinder()?.pause()
            soundAdapter.data[selectedPosition].isPlay = false
            soundAdapter.notifyDataSetChanged()
            selectedPosition = -1
        }
    }

    private fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            mDatabind.refreshLayout.finishRefresh(8000, false, null)
            // A refresh replaces the rows, so any preview is stopped before its index goes stale.
            stopPlayback()
        } else {
            mDatabind.refreshLayout.finishLoadMore(8000, false, false)
        }
        // The result comes back through soundList, which is observed in createObserver.
        mViewModel.loadSounds(isRefresh, type, "12")
    }

    override fun createObserver() {
        // The observer is tied to the view's lifecycle, so a recreated view observes again.
        mViewModel.soundList().observe(viewLifecycleOwner) { state ->
            state.parseState(soundAdapter, mDatabind.refreshLayout)
        }
    }

    override fun initData() {
        loadData(true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        arguments?.let {
            // Falls back to the default if the bundle has no TYPE. newInstance always sets it.
            type = it.getString("TYPE", "315873")
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupRecyclerView()

        mDatabind.refreshLayout.setOnRefreshListener {
            loadData(true)
        }
        mDatabind.refreshLayout.setOnLoadMoreListener {
            loadData(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onBatteryChangeEvent(data: BatteryChangeEvent?) {
        data?.let {
            // Same condition as the host's handler, so a preview stops whenever the charging voice
            // is due.
            if (it.isBatteryChanging && it.status == BatteryChangeEvent.POWER_CONNECTED) {
                stopPlayback()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // A paused page keeps no preview sounding.
        stopPlayback()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // The page on screen holds the player's one listener. onFinish checks bounds because the list
        // may have been reloaded since play started.
        MusicPlayerManager.getBinder()?.let {
            it.setPlayListener(object :
                MusicPlayListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onFinish() {
                    // playingPosition is not reset here, so a later finish checks the same row
                    // again.
                    if (playingPosition != -1 && playingPosition < soundAdapter.data.size) {
                        soundAdapter.data[playingPosition].isPlay = false
                        soundAdapter.notifyDataSetChanged()
                    }
                }
            })
        }

        // Rows show the stored voice, which another page may have changed while this one was away.
        soundAdapter.notifyDataSetChanged()
        // A page with no rows reloads on every resume.
        if (soundAdapter.data.isEmpty()) {
            loadData(true)
        }
    }

    companion object {
        /**
         * The type id travels in the arguments under "TYPE", which initView reads back, so it
         * survives the fragment being recreated.
         */
        fun newInstance(type: String): ToolSoundTypeListFragment {
            val bundle = Bundle()
            val fragment = ToolSoundTypeListFragment()
            bundle.putString("TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
