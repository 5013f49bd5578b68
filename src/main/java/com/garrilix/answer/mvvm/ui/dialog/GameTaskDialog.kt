/*
 * A bottom popup lists game tasks under two tabs, using the view model it shares with the host.
 * The binding's type (1 or 2) picks the tab and is the key sent to loadTasks. Results arrive
 * through taskListLiveData, are cached per tab in taskMap and are shown by the adapter. Claiming a
 * reward goes out through takeTask and comes back on takeResultLiveData. The flags needRefresh,
 * needLoadTab1 and needLoadTab2 decide when a tab is fetched again instead of shown from the
 * cache.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrilix.answer.R
import com.garrilix.answer.databinding.DialogGameTaskBinding
import com.garrilix.answer.mvvm.ui.adapter.GameTaskAdapter
import com.garrilix.answer.mvvm.viewmodel.AnswerHomeViewModel
import com.garrilix.common.app.ApplicationHolder
import com.garrilix.common.bean.qcjb.GameTaskBean
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.Retryable
import com.garrilix.common.network.Status
import com.garrilix.common.utils.ClickGuard
import com.lxj.xpopup.core.BottomPopupView
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.DensityUtils
import unnamed.EventReporter

/**
 * The callbacks let the host react after the popup acts: navigating to sign-in, answering or
 * withdrawing, and learning after a claim whether any claimable task is left.
 */
@SuppressLint("ViewConstructor")
class GameTaskDialog(
    mContext: Context,
    private val mVm: AnswerHomeViewModel,
    private val goAnswerListener: () -> Unit,
    private val goAnswerWithdraw: () -> Unit,
    private val takeSuccessListener: (Boolean) -> Unit,
    private val goSignInListener: () -> Unit
) : BottomPopupView(mContext), Retryable {

    /**
     * Null until onCreate binds the layout, so every use goes through safe calls.
     */
    private var binding: DialogGameTaskBinding? = null
    private val gameTaskAdapter by lazy { GameTaskAdapter() }
    private var needRefresh = true
    /**
     * Index and item of the task being claimed, kept so the take-result observer can update that
     * row; -1 until the first claim.
     */
    private var selectedPosition = -1
    private var selectedTask: GameTaskBean.Result.TaskItemBean? = null

    /**
     * Set in onShow when the other tab's cached list still has status 0 tasks; switchTab clears
     * both flags when it acts on either.
     */
    private var needLoadTab1 = false
    private var needLoadTab2 = false

    /**
     * Sends the current tab type as a string, for example "1" for the first tab.
     */
    private fun getData() {
        mVm.loadTasks(binding?.type.toString())
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_game_task

    /**
     * Retryable hook that reloads whatever tab is current.
     */
    override fun retry() {
        getData()
    }

    override fun onCreate() {
        super.onCreate()

        DataBindingUtil.bind<DialogGameTaskBinding>(popupImplView)?.apply {
            lifecycleOwner = this@GameTaskDialog
            type = 1
            this.viewModel = this@GameTaskDialog.mVm
            click = TabClickHandler()

            swipeRefresh.setOnRefreshListener {
                getData()
                // Stops the spinner after 4000 ms even if no result arrives; the list observer
                // also stops it as soon as any result comes.
                root.postDelayed({
                    swipeRefresh.isRefreshing = false
                }, 4000)
            }

            binding = this
        }

        initRecyclerView()
        observeViewModel()
        getData()
    }

    override fun onShow() {
        super.onShow()

        // A status 0 task opens another screen, so it may have been completed since the popup was
        // last shown; its presence forces a reload.
        if (gameTaskAdapter.data.any { it.status == 0 }) needRefresh = true

        if (needRefresh) {
            needRefresh = false
            getData()
        }

        // Mark the other tab for reloading if it still has unfinished tasks
        val nextType = if (binding?.type == 1) 2 else 1
        // Only the other tab is checked, because the current tab was just handled above.
        if (mVm.taskMap.isNotEmpty()) {
            mVm.taskMap[nextType]?.apply {
                if (filter { it.status == 0 }.isNotEmpty()) {
                    if (nextType == 1) needLoadTab1 = true else needLoadTab2 = true
                }
            }
        }
    }

    private fun initRecyclerView() {
        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(LinearSpacingItemDecoration(DensityUtils.dp2px(8), 0, false))
            adapter = gameTaskAdapter
        }

        gameTaskAdapter.apply {
            addChildClickViewIds(R.id.stv_btn)
            setOnItemChildClickListener { _, view, position ->
                if (!ClickGuard.isClickAllowed())
                    return@setOnItemChildClickListener

                val item = getItem(position)

                when (view.id) {
                    R.id.stv_btn -> {
                        // Status 0 leads to the screen that completes the task, status 1 claims
                        // its reward, and any other status does nothing.
                        when (item.status) {
                            0 -> {
                                when (item.type) {
                                    1 -> {
                                        dismiss()
                                        // Only sign-in tasks set needRefresh here, so the next
                                        // onShow reloads the list.
                                        needRefresh = true
                                        goSignInListener()
                                    }

                                    2,
                                    4,
                                    7 -> {
                                        dismiss()
                                        goAnswerListener()
                                    }

                                    8 -> {
                                        dismiss()
                                        goAnswerWithdraw()
                                    }
                                }
                            }

                            1 -> {
                                selectedTask = gameTaskAdapter.getItem(position)
                                selectedPosition = position

                                EventReporter.getInstance().onEvent(
                                    ApplicationHolder.application,
                                    "cgtasklist_dlqbutton_click"
                                )
                                // The outcome is handled by the takeResultLiveData observer.
                                mVm.takeTask(selectedTask?.id.toString())
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    private fun observeViewModel() {
        mVm.taskListLiveData.observe(this) {
            binding?.apply {
                // Runs for every status, so the pull-to-refresh spinner never stays on after a
                // response.
                swipeRefresh.isRefreshing = false
                result = it
            }

            when (it.status) {
                Status.SUCCESS -> {
                    binding?.recyclerView?.visible()
                    val list = it.data?.taskList
                    // Stores the list under the current tab type, which switchTab reuses later.
                    mVm.taskMap[binding?.type] = list
                    gameTaskAdapter.setNewData(it.data?.taskList)
                }

                // On an empty response, a non-empty cached list for this tab stays visible instead
                // of a blank list.
                Status.EMPTY -> {
                    mVm.taskMap[binding?.type]?.apply {
                        if (this.isNotEmpty()) {
                            gameTaskAdapter.setNewData(this)
                            binding?.recyclerView?.visible()
                        }
                    }
                }

                else -> {

                }
            }
        }

        mVm.takeResultLiveData.observe(this) {
            if (it != null) {
                // Status 2 marks the task as claimed in both the adapter row and the cache, so
                // switching tabs does not bring back the old status.
                selectedTask?.status = 2
                mVm.taskMap[binding?.type]?.get(selectedPosition)?.status = 2
                gameTaskAdapter.setData(
                    selectedPosition,
                    selectedTask!!
                )
                // Clearing the value makes the null check skip it if the observer sees it again.
                mVm.takeResultLiveData.value = null
                ToastHelper.showToast("恭喜您领了${it.red}元")

                // If rows with status 1 remain, the popup stays open and reports false; otherwise
                // it closes and reports true.
                if (gameTaskAdapter.data.filter { task -> task.status == 1 }
                        .isNotEmpty()) {
                    takeSuccessListener(false)
                } else {
                    dismiss()
                    takeSuccessListener(true)
                }
            }
        }

    }

    private fun switchTab(type: Int) {
        // Tapping the tab that is already selected does nothing.
        if (binding?.type == type)
            return
        binding?.type = type

        // && binds tighter than ||, so this is true when the chosen tab's own flag is set.
        if (type == 1 && needLoadTab1 || type == 2 && needLoadTab2) {
            needLoadTab1 = false
            needLoadTab2 = false
            getData()
            return
        }

        // Reuse the cached list of this tab if there is one
        if (mVm.taskMap[type]?.isNotEmpty() == true) {
            // Posting the cached list as a success sends it through the same observer path as a
            // network result.
            mVm.taskListLiveData.value = NetworkResult.success(
                GameTaskBean.Result(
                    mVm.taskMap[type]
                )
            )
        } else {
            // The list stays hidden until a SUCCESS or a non-empty cached EMPTY result makes it
            // visible again.
            binding?.recyclerView?.gone()
            getData()
        }
    }

    /**
     * Set as the binding's click handler in onCreate: the first tab maps to type 1 and the second
     * to type 2.
     */
    inner class TabClickHandler {
        fun onTabOneClick() {
            switchTab(1)
        }
        fun onTabTwoClick() {
            switchTab(2)
        }
    }
}
