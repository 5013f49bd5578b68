/*
 * Shows a centered sign-in popup that lists the daily reward entries from a SignInDataHomeBean,
 * lets the user toggle a sign-in reminder, and reports the outcome through two callbacks. onCreate
 * wires every view: it finds today's entry, stamps that day onto all entries, hands the list to
 * SignInTaskNewAdapter and picks the sign-in button image from today's entry. The todayGold field
 * is set only in onCreate and is read by the button image choice and by onSignInClick, so both
 * depend on onCreate having run. Signing in passes today's entry to callback, closing calls
 * cancelCallback, and both then dismiss.
 */
package com.garrilix.walk.dialogk

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopupView
import com.garrilix.common.app.App
import com.garrilix.common.bean.walk.SignInDataHomeBean
import com.garrilix.common.widget.GridSpacingItemDecoration
import com.garrilix.walk.R
import com.garrilix.walk.home.adapter.SignInTaskNewAdapter
import com.garrilix.walk.utils.SignInPrefs
import com.garrilix.walk.widget.SmallTrackSwitch
import unnamed.DensityUtils
import unnamed.TrackManager

@SuppressLint("ViewConstructor")
class KNewSignInTaskDialog(private val activity: Activity, private val item: SignInDataHomeBean,private val callback: ((todayGold: SignInDataHomeBean.DailyGold) -> Unit),private val cancelCallback: ()->Unit) : BaseCenterPopupView(activity) {


    ///常规变量
    private var todayGold: SignInDataHomeBean.DailyGold? = null  //当日奖励

    private val itemAdapter by lazy {
        SignInTaskNewAdapter()
    }
    override fun getImplLayoutId(): Int = R.layout.dialog_new_sign_in_task_k
    override fun onCreate() {
        super.onCreate()

        val reminderSignSwitch: SmallTrackSwitch? = findViewById(R.id.reminder_sign_switch)

        reminderSignSwitch?.run {
            showText = false
            // The initial state comes from the stored reminder preference, and it is set before
            // the listener is attached, so this assignment never reaches onReminderCheckedChange.
            isChecked = SignInPrefs.instance.isReminderOn(activity)

            setOnCheckedChangeListener { buttonView, isChecked ->
                this@KNewSignInTaskDialog.onReminderCheckedChange(this,buttonView,isChecked)
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.signInRv)
        recyclerView?.run {
            addItemDecoration(GridSpacingItemDecoration(4, DensityUtils.dp( 4), DensityUtils.dp(10),false))
            adapter = itemAdapter
        }

        // With an empty list the adapter gets no data and todayGold stays null, which leaves the
        // sign-in button inactive.
        if (item.daily_gold.isNotEmpty()){

            var todayIndex = 0

            // If several entries have is_today set, the last one wins; if none do, todayIndex
            // stays 0. For example, entries for days 1 to 7 with day 3 flagged give todayIndex 3.
            item.daily_gold.forEach {
                if (it.is_today){
                    todayIndex = it.day
                    todayGold = it
                }
            }

            // The same today value is copied into every entry, so in the example above each entry
            // gets 3.
            item.daily_gold.forEach {
                it.today = todayIndex
            }

            //转换数据
            item.daily_gold[item.daily_gold.size-1].itemType = 1

            // Only the last entry carries itemType 1 when the list reaches the adapter; with seven
            // entries that is index 6. These changes are made in place on the objects inside item.
            itemAdapter.setData(item.daily_gold)
        }

        val closeBtn = findViewById<ImageView>(R.id.closeIv)
        closeBtn?.run {
            setOnClickListener {
                onCloseClick(it)
            }
        }
        val signInBtn = findViewById<ImageView>(R.id.signInBtn)
        signInBtn?.run {
            animation = AnimationUtils.loadAnimation(activity,R.anim.dialog_double_btn_anim)

            // A null todayGold counts as 0 and shows the plain image; any positive jlsp_num picks
            // the ad variant.
            if ((todayGold?.jlsp_num ?: 0) > 0){
                setImageResource(R.mipmap.sign_in_dialog_pic_btn_ad)
            }else{
                setImageResource(R.mipmap.sign_in_dialog_pic_btn)
            }

            setOnClickListener {
                onSignInClick(it)
            }
        }


    }

    /**
     * Ignores changes that already match the stored preference. Otherwise it records an event only
     * when turning the reminder on, passes the new value to saveReminder, and then sets the switch
     * back to the value it had before the tap.
     */
    private fun onReminderCheckedChange(signInSwitch: SmallTrackSwitch, buttonView: CompoundButton, isChecked: Boolean) {

        if (isChecked == SignInPrefs.instance.isReminderOn(activity)) return

        if (isChecked){
            TrackManager.instance.trackEvent(App.instance,"homepg_signbegin_click")
        }
        SignInPrefs().saveReminder(39321,activity,isChecked)
        signInSwitch.isChecked = !isChecked
    }

    private fun onSignInClick(view: View) {
        // Taps do nothing unless today's entry exists and has is_today set to true; this check
        // also guarantees the non-null assertion below.
        if (todayGold?.is_today == true) { //签到
            TrackManager.instance.trackEvent(activity,"homepage_sign_click")

            callback.invoke(todayGold!!)

            dismiss()
        }
    }

    /**
     * cancelCallback runs before dismiss.
     */
    private fun onCloseClick(view: View) {
        cancelCallback.invoke()
        dismiss()
    }

}
