/*
 * Each view gets its own throttle key, built from its identity hash, so ClickUtils keeps a
 * separate last-tap time per view.
 */
package unnamed

import android.view.View
import com.garrilix.common.utils.ClickUtils

/** A click listener that ignores taps within half a second of the last one on this view. */
fun View.setDebounceClickListener(action: (View) -> Unit) = setOnClickListener {
    if (ClickUtils.isValidClick("view@" + System.identityHashCode(it), 500)) action(it)
}
