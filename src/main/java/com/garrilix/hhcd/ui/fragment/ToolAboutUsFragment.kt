/*
 * Shows the about page: the app's label as read from its application info, and its version name
 * from AppVersionUtils after the 版本 prefix.
 */
package com.garrilix.hhcd.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.common.utils.AppVersionUtils
import com.garrilix.hhcd.R

class ToolAboutUsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tool_fragment_about_us, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment must be attached when this runs, because both requireContext calls throw
        // without a context.
        val app = requireContext().applicationInfo
        view.findViewById<TextView>(R.id.tvAboutName).text = app.loadLabel(requireContext().packageManager)
        view.findViewById<TextView>(R.id.tvAboutVersion).text = "版本 ${AppVersionUtils.versionName()}"
    }
}
