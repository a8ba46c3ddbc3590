/*
 * On each resume, finds the view with id R.id.toolbar and sets its accessibility role description.
 * For an AppCompatActivity that has no action bar yet, it installs that toolbar as the support
 * action bar and wires its navigation button to go back.
 */
package com.ei.lifecycle.components

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ei.R
import com.ei.extensions.getAppString
import com.ei.lifecycle.common.SimpleLifecycleCallbacks
import com.ei.utils.setRoleDescriptionToolbar

open class ToolbarComponent : SimpleLifecycleCallbacks() {

    override fun onActivityResumed(activity: Activity) {
        val toolBar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolBar?.setRoleDescriptionToolbar(getAppString(R.string.common_a11y_goback))

        // Checking supportActionBar for null keeps later resumes from installing the toolbar
        // again.
        if (activity is AppCompatActivity && activity.supportActionBar == null && toolBar != null) {
            activity.setSupportActionBar(toolBar)
            // Back pops the fragment back stack, and when nothing was popped the activity
            // finishes.
            toolBar.setNavigationOnClickListener {
                (activity as AppCompatActivity).supportFragmentManager.popBackStackImmediate()
                    .takeUnless { it }?.also { activity.finish() }
            }
        }
    }
}
