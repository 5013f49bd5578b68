/*
 * Popup shown when energy runs out. Close dismisses it, and the free-energy button calls
 * onFreeEnergy.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.content.Context
import android.view.View
import com.garrilix.answer.R
import com.lxj.xpopup.core.CenterPopupView

class EnergyOverDialog(context: Context, private val onFreeEnergy: () -> Unit) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_energy_over

    override fun onCreate() {
        findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        // This button does not dismiss, so the popup stays open after onFreeEnergy unless
        // something else closes it.
        findViewById<View>(R.id.tv_free_energy).setOnClickListener { onFreeEnergy() }
    }
}
