/*
 * Provides a single process-wide AppViewModel shared by all screens.
 */
package com.garrilix.common.app

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State shared by the app's screens: showLoading asks the screen below to show its loading state and refresh. */
class AppViewModel : ViewModel() {
    val showLoading = MutableLiveData<Boolean>()
}

/**
 * Created lazily on the first getAppViewModel call. It is built directly rather than through a
 * ViewModelStore, so nothing ever clears it.
 */
private val shared by lazy { AppViewModel() }

fun getAppViewModel(): AppViewModel = shared
