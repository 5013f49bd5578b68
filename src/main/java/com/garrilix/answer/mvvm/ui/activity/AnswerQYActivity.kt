/*
 * Hosts AnswerIdiomThousandFragment in a bare FrameLayout created in code.
 */
package com.garrilix.answer.mvvm.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.fragment.AnswerIdiomThousandFragment

/** The limited-activity answering screen. */
class AnswerQYActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container gets R.id.fragment_container so the transaction below can find it by id.
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and replacing again would swap it for a fresh instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, AnswerIdiomThousandFragment()).commit()
        }
    }
}
