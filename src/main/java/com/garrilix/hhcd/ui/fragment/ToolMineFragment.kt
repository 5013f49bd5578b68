/*
 * Shows the user's menu screen: an avatar and a one-column list of menu rows, with actions for
 * clearing the cache, checking for updates, opening an about page or opening a web page. initView
 * binds the view model, makes the status bar translucent and sets up the list. initData then asks
 * the view model to fetch data. The results arrive through three observed values that fill the
 * avatar, the list rows and the update prompt.
 */
package com.garrilix.hhcd.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.model.walk.ToolWalkUserModel
import com.garrilix.common.utils.AppVersionUtils
import com.garrilix.common.utils.CacheUtils
import com.garrilix.common.utils.ToastUtils
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.hhcd.R
import com.garrilix.hhcd.databinding.ToolFragmentMineBinding
import com.garrilix.hhcd.ui.adapter.ToolUserAdapter
import com.garrilix.hhcd.viewmodel.ToolMineViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setup
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AvatarLoader
import unnamed.StatusBarUtils
import unnamed.TranslucentLayoutHelper
import unnamed.UpdateDialog

class ToolMineFragment : BaseDbFragment<ToolMineViewModel, ToolFragmentMineBinding>(){

    /**
     * Lazy, so one adapter instance is shared by list setup, item clicks and onResume.
     */
    private val toolUserAdapter by lazy { ToolUserAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ClickProxy()

        StatusBarUtils.makeTranslucent(mActivity)
        // Passes the status bar height to the top layout, since the previous line lets content
        // extend under the bar.
        TranslucentLayoutHelper.apply(mDatabind.flTranslucent, StatusBarUtils.getStatusBarHeight(mActivity))

        setupRecyclerView()
    }

    override fun initData() {
        mViewModel.fetchData()
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.apply {
            // Observers are tied to the view lifecycle, so they stop when the view is destroyed
            // even if the fragment survives.
            avatar.observe(viewLifecycleOwner) { loadAvatar(it) }
            userList.observe(viewLifecycleOwner) { onUserListChanged(it) }
            updateInfo.observe(viewLifecycleOwner) { handleUpdateInfo(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the fragment resumes.
        toolUserAdapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        mDatabind.rvUser.setup(
            layoutManager = GridLayoutManager(context, 1),
            adapter = toolUserAdapter,
            setDivide = false
        )
        toolUserAdapter.setOnItemClickListener { _, view, position ->
            handleItemClick(toolUserAdapter,view,position)
        }
    }

    /**
     * Picks the action by matching the row's title text, so a title that matches none of the
     * listed strings opens that row's url in a web view.
     */
    private fun handleItemClick(adapter: ToolUserAdapter, view: View, position: Int) {
        val item = toolUserAdapter.data[position]

        when (item.title) {
            "清理缓存" -> {
                CacheUtils.clearAllCache(adapter.context)
                ToastUtils.showShort("缓存清理已经完成")
                // Writes the recomputed cache size straight into the clicked row's right-hand text
                // view, with an "MB" suffix.
                view.findViewById<TextView>(R.id.tvRight).text =
                    "${CacheUtils.totalCacheSize(adapter.context)}MB"

            }
            "检查更新" -> mViewModel.checkUpdate(AppVersionUtils.versionCode().toString())
            "关于我们" ->BaseReplaceFragmentActivity.start(ToolAboutUsFragment(),mActivity)
            else -> WebViewActivity.start(mActivity, toolUserAdapter.data[position].url,toolUserAdapter.data[position].title, true)
        }
    }

    private fun loadAvatar(url: String) {
        AvatarLoader.load(mActivity, url, mDatabind.avatarIv)
    }


    private fun onUserListChanged(list: List<ToolWalkUserModel.Result.MyList>?) {
        toolUserAdapter.setList(list)
    }

    private fun handleUpdateInfo(updateInfo: UpdateInfoBean?) {
        // A null result is treated as no update being available.
        if (updateInfo == null) ToastUtils.showShort("当前已是最新版本")
        updateInfo?.let {
            // Any difference from the local version code shows the dialog, not only a higher
            // number.
            if (it.version != AppVersionUtils.versionCode()) {
                UpdateDialog().show(this,updateInfo)
            } else {
                ToastUtils.showShort("当前已是最新版本")
            }
        }
    }

    inner class ClickProxy {

    }
}
