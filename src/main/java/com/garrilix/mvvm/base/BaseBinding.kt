/*
 * Each non-null assignment to lifecycleOwner calls onBind once with that owner. Assigning null
 * only clears the field.
 */
package com.garrilix.mvvm.base

import android.view.View
import androidx.lifecycle.LifecycleOwner

/** Base of the hand-written binding classes: holds the root view and the lifecycle owner. */
abstract class BaseBinding(val root: View) {

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            value?.let { onBind(it) }
        }

    protected open fun onBind(owner: LifecycleOwner) {}
}
