/*
 * Shows toasts through the application context; showWarning and showTip are plain short toasts,
 * and showToast picks short or long.
 */
package com.garrilix.common.utils

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.garrilix.common.app.App

object ToastUtils {
    fun showShort(text: CharSequence) = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()

    fun showToast(text: String, short: Boolean = true) =
        Toast.makeText(App.instance, text, if (short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()

    fun showWarning(text: String) = showShort(text)

    fun showTip(text: String) = showShort(text)

    /** A toast showing [view] in the middle of the screen. */
    @Suppress("DEPRECATION")
    fun showView(activity: Activity?, view: View) = Toast(activity ?: App.instance).apply {
        this.view = view
        duration = Toast.LENGTH_SHORT
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}
