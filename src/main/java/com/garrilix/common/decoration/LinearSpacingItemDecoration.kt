/*
 * Sets only top and bottom offsets for each row, so left and right offsets stay at zero.
 */
package com.garrilix.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Vertical gaps of [spacing] between rows; with [includeEdge], [edgeSpacing] above the first and below the last. */
class LinearSpacingItemDecoration(
    private val spacing: Int,
    private val edgeSpacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With spacing 8, edgeSpacing 16, includeEdge and three rows, row 0 gets top 16, rows 1
        // and 2 top 8, and row 2 also bottom 16; a lone row gets 16 above and below.
        outRect.top = if (position > 0) spacing else if (includeEdge) edgeSpacing else 0
        if (includeEdge && position == state.itemCount - 1) outRect.bottom = edgeSpacing
    }
}
