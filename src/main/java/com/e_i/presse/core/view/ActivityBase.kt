/*
 * Base activity that sets its content to the activityLayout resource in onCreate and adds
 * fragments into container views; Back pops the fragment back stack and only finishes normally
 * once it is empty.
 */
package com.e_i.presse.core.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class ActivityBase : AppCompatActivity(), FragmentBaseListener {
  abstract val activityLayout: Int

  fun addFragmentToViewId(fragment: Fragment, viewId: Int, fragmentTag: String?) {
    // A view id of 0 means there is no container, so the fragment is silently not added.
    if (viewId != 0) {
      supportFragmentManager
        .beginTransaction()
        .add(viewId, fragment, fragmentTag)
        .setPrimaryNavigationFragment(fragment)
        .commit()
    }
  }

  override fun onBackPressed() {
    if (supportFragmentManager.backStackEntryCount == 0) {
      super.onBackPressed()
    } else {
      supportFragmentManager.popBackStack()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(activityLayout)
  }
}
