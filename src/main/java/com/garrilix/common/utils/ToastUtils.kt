package com.garrilix.common.utils

import android.widget.Toast
import com.garrilix.common.app.App

object ToastUtils {
    fun showShort(text: CharSequence) = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()

    fun showToast(text: String, short: Boolean = true) =
        Toast.makeText(App.instance, text, if (short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
}
