// Stand-in for XPopup's popup views (com.lxj.xpopup.core), written from this project's calls: a dimmed
// full-window view laid over the activity's content; show() and dismiss() take effect at once.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

abstract class BasePopupView(context: Context, private val implGravity: Int) : FrameLayout(context) {
    internal var maxWidth = 0
    internal var dismissOnBackPressed = true
    internal var dismissOnTouchOutside = true
    var isShow = false
        private set
    private var created = false
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (dismissOnBackPressed) dismiss()
        }
    }

    init {
        setBackgroundColor(0x80000000.toInt())
        setOnClickListener { if (dismissOnTouchOutside) dismiss() }
    }

    protected open fun getImplLayoutId() = 0

    protected open fun onCreate() {}

    /**
     * In this stub the popup appears at once and show() returns nothing. XPopup's show() plays its
     * animations and returns the popup.
     */
    open fun show() {
        if (isShow) return
        val activity = context as? Activity ?: return
        if (!created) {
            created = true
            val impl = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            impl.isClickable = true
            addView(impl, (impl.layoutParams as LayoutParams).apply { if (gravity == -1) gravity = implGravity })
            onCreate()
        }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        isShow = true
    }

    /**
     * This stub removes the view at once. XPopup first plays the dismiss animation.
     */
    open fun dismiss() {
        if (!isShow) return
        isShow = false
        backCallback.remove()
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun measureChildWithMargins(child: View, widthSpec: Int, widthUsed: Int, heightSpec: Int, heightUsed: Int) {
        val spec = if (maxWidth in 1 until MeasureSpec.getSize(widthSpec)) {
            MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthSpec))
        } else widthSpec
        super.measureChildWithMargins(child, spec, widthUsed, heightSpec, heightUsed)
    }
}

abstract class CenterPopupView(context: Context) : BasePopupView(context, Gravity.CENTER)

abstract class BottomPopupView(context: Context) : BasePopupView(context, Gravity.BOTTOM)
