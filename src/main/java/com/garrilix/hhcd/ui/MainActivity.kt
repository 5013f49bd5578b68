/*
 * Keeps all three pages added at once and switches by showing one and hiding the rest, so each
 * page keeps its state while hidden. Tab i pairs the bar's i-th view with the fragment tagged tab
 * i, so tabs and pages must stay in the same order.
 */
package com.garrilix.hhcd.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.hhcd.R
import com.garrilix.hhcd.ui.fragment.ToolMineFragment
import com.garrilix.hhcd.ui.fragment.ToolSoundTypeFragment
import com.garrilix.hhcd.ui.fragment.ToolVideoTypeFragment

/** The launcher: the three tool pages, switched by the bottom bar. */
class MainActivity : AppCompatActivity() {

    private val tabs = intArrayOf(R.id.tabSound, R.id.tabVideo, R.id.tabMine)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Added only on first creation; after recreation the fragment manager restores them under
        // their tags, and adding again would duplicate them.
        if (savedInstanceState == null) {
            val pages = listOf(ToolSoundTypeFragment(), ToolVideoTypeFragment(), ToolMineFragment())
            // commitNow makes the fragments findable at once, which select(0) below needs for its
            // non-null lookups.
            supportFragmentManager.beginTransaction().apply {
                pages.forEachIndexed { i, page -> add(R.id.fragment_container, page, "tab$i") }
            }.commitNow()
        }
        tabs.forEachIndexed { i, id -> findViewById<TextView>(id).setOnClickListener { select(i) } }
        // Always starts on the first tab, even after recreation.
        select(0)
    }

    private fun select(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            tabs.indices.forEach { i ->
                val page = supportFragmentManager.findFragmentByTag("tab$i")!!
                if (i == index) show(page) else hide(page)
            }
        }.commit()
        tabs.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
    }
}
