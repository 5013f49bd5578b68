// Stand-in for XPopup's KeyboardUtils (com.lxj.xpopup.util), written from this project's calls.
package com.lxj.xpopup.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    fun showSoftInput(view: View) {
        view.requestFocus()
        inputMethods(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(view: View) {
        inputMethods(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethods(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
