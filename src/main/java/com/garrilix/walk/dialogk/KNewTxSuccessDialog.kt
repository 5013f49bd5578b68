/*
 * Shows a centered withdrawal-success popup built from a WithdrawResult, with an optional bottom
 * ad, and may offer to turn on the sign-in reminder before closing. The checked flag is seeded
 * from the stored reminder preference in onCreate and decides both the submit button label and
 * what a submit tap does. When the reminder is off and isShowCalendarRemind is set, the first
 * submit tap only saves the reminder and relabels the button. Later submit taps, and any close
 * tap, call callback with 0 and dismiss.
 */
package com.garrilix.walk.dialogk

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.common.app.App
import com.garrilix.common.bean.qcjb.BottomADParam
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.walk.R
import com.garrilix.walk.utils.SignInPrefs

@SuppressLint("ViewConstructor")
class KNewTxSuccessDialog(private val activity: Activity, private val dataBean: WithdrawResult, private val callback: (Int) -> Unit) : BaseCenterPopup(activity) {

    /**
     * This flag is overwritten in onCreate, so a setChecked call made before onCreate has no
     * effect.
     */
    private var checked = false
    override fun getImplLayoutId(): Int = R.layout.dialog_tx_success_new_k

    /**
     * Changes only the flag that onSubmitClick reads; the button label set in onCreate is not
     * redrawn.
     */
    fun setChecked(isChecked: Boolean) {
        checked = isChecked
    }

    override fun onCreate() {
        super.onCreate()
        loadAd()
        checked = SignInPrefs.instance.isReminderOn(activity)

        val topIv = findViewById<ImageView>(R.id.topIv)
        topIv?.run {
            // A payType of 2 selects one top icon; any other value, including unexpected ones,
            // uses the other icon.
            if (dataBean.payType == 2) {
                setImageResource(R.mipmap.tx_icon_zfb_blue)
            } else {
                setImageResource(R.mipmap.dialog_icon_wechat_top)
            }
        }
        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv?.run {
            text = "提现已到账"
        }
        val desTv = findViewById<TextView>(R.id.desTv)
        desTv?.run {
            text = "详情可在提现明细中查看"
        }
        val moneyTv = findViewById<TextView>(R.id.moneyTv)
        moneyTv?.run {
            text = "+${dataBean.money}"
        }

        val submitBtn = findViewById<TextView>(R.id.submitBtnTv)
        submitBtn?.run {
            // The label and onSubmitClick use the same condition, so the first tap's action
            // matches the text shown.
            text = if (!checked && dataBean.isShowCalendarRemind) {
                "提醒我明日签到"
            } else {
                "继续赚钱"
            }
            setOnClickListener {
                onSubmitClick(submitBtn, it)
            }
        }

        val closeBtn = findViewById<ImageView>(R.id.close_btn)
        closeBtn?.run {
            setOnClickListener {
                onCloseClick(it)
            }
        }

    }

    private fun loadAd() {
        // No ad is requested when ads are hidden app-wide or when the layout lacks the ad
        // container.
        if (App.instance.shouldHideAd()) return

        val adContainer = findViewById<FrameLayout>(R.id.adContainerFly)?:return

        loadBottomAd(adContainer, BottomADParam(true, "提现成功弹窗", ""))

    }


    private fun onSubmitClick(textView: TextView, view: View) {

        // After this branch checked is true, so the next tap falls through to the callback and
        // dismiss.
        if (!checked && dataBean.isShowCalendarRemind) { //显示了日历提醒
            SignInPrefs().saveReminder(39321, activity, true)
            checked = true
            textView.text = "继续赚钱"
        } else {
            callback(0)
            dismiss()
        }
    }

    /**
     * Close reports 0, the same value as the submit path, so the caller cannot tell the two apart
     * by the value alone.
     */
    private fun onCloseClick(view: View) {
        callback(0)
        dismiss()
    }

}
