/*
 * Launches a fragment in its own activity. newIntent records only the fragment's class name and
 * its arguments, and onCreate builds a new instance from them with the fragment factory. That
 * instance goes into a FrameLayout with the id R.id.fragment_container. The fragment passed in is
 * never shown itself, so its class needs a constructor the factory can call.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garrilix.hhcd.R

/** Hosts one fragment, carried in the intent by class name and arguments. */
class BaseReplaceFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        // On recreation the fragment manager restores the fragment, so a second one is not added.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ARGUMENTS = "arguments"

        @JvmStatic
        fun newIntent(fragment: Fragment, context: Context?): Intent =
            Intent(context, BaseReplaceFragmentActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.javaClass.name)
                .putExtra(EXTRA_ARGUMENTS, fragment.arguments)

        @JvmStatic
        fun start(fragment: Fragment, context: Context?) {
            context?.startActivity(newIntent(fragment, context).apply {
                // A context that is not an activity needs a new task to start an activity. A null
                // context starts nothing.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        @JvmStatic
        fun showFragment(fragment: Fragment, activity: Activity?) = start(fragment, activity)
    }
}
