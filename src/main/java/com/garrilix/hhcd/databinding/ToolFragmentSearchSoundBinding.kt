/*
 * Wires the search page's views to SearchSoundViewModel in both directions: LiveData observers
 * push the model's text and flags into the views, and the text watcher and click listeners push
 * user input back. Observers are attached only when vm is set, using the lifecycleOwner from
 * BaseBinding, so that owner must be set first.
 */
package com.garrilix.hhcd.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.fragment.ToolSearchSoundFragment
import com.garrilix.hhcd.viewmodel.SearchSoundViewModel
import com.garrilix.mvvm.base.BaseBinding
import com.hjq.bar.TitleBar

/** The box and vm.searchText follow each other; the hot words show while vm.emptyVisible, else the results. */
class ToolFragmentSearchSoundBinding(root: View) : BaseBinding(root) {
    val titleBar: TitleBar = root.findViewById(R.id.titleBar)
    val etSearch: EditText = root.findViewById(R.id.etSearch)
    val rvSoundHot: RecyclerView = root.findViewById(R.id.rvSoundHot)
    val rvSoundSearch: RecyclerView = root.findViewById(R.id.rvSoundSearch)
    private val ivClear: View = root.findViewById(R.id.ivClear)
    private val llHot: View = root.findViewById(R.id.llHot)
    var click: ToolSearchSoundFragment.ClickProxy? = null
    var vm: SearchSoundViewModel? = null
        set(value) {
            field = value
            // Without an owner, vm is still stored and typed text still reaches it, but no view
            // follows the model.
            val owner = lifecycleOwner ?: return
            value?.searchText?.observe(owner) {
                // The equality checks here and in the watcher stop a loop: when the model is set
                // to empty text, setText runs, then the watcher sees an equal value and writes
                // nothing.
                if (etSearch.text.toString() != it) {
                    etSearch.setText(it)
                    // Puts the cursor after the new text.
                    etSearch.setSelection(it.length)
                }
            }
            value?.clearVisible?.observe(owner) { ivClear.isVisible = it }
            value?.emptyVisible?.observe(owner) {
                llHot.isVisible = it
                rvSoundSearch.isVisible = !it
            }
            value?.keyboardVisible?.observe(owner) { etSearch.isCursorVisible = it }
        }

    /**
     * Taps before click is set are ignored by the null check.
     */
    init {
        ivClear.setOnClickListener { click?.clearSearchText() }
        etSearch.setOnClickListener { click?.focusSearchInput() }
        etSearch.doAfterTextChanged { text ->
            vm?.searchText?.let { if (it.value != text.toString()) it.value = text.toString() }
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ToolFragmentSearchSoundBinding(inflater.inflate(R.layout.tool_fragment_search_sound, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
