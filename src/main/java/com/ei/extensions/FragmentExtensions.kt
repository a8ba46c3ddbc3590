/*
 * Extension functions let a fragment add, replace and remove child fragments, finish itself, show
 * dialogs and put a hidden back-press interceptor into its activity. Nested transactions are built
 * by getAddOrReplaceNestedTransaction and getRemoveNestedFragmentTransaction and committed by
 * addOrReplaceNestedFragment and removeNestedFragment. When a normal commit throws, the helpers
 * build a fresh transaction and commit that one allowing state loss, rather than reusing the
 * transaction whose commit failed. In safeUseFragmentManager and showDialog, an
 * IllegalStateException from parentFragmentManager is logged and sent to ACRA on a new thread.
 */
package com.ei.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionSet
import com.ei.EIApplication
import com.ei.R
import com.ei.controls.common.EIFragmentAnimator
import com.ei.controls.fragments.EIFragment
import com.ei.controls.fragments.utils.BackStackFragment
import com.ei.dialogs.EIDialog
import com.ei.dialogs.listener.EIDialogListener
import com.ei.utils.Log
import com.ei.utils.ThreadUtils
import com.ei.utils.acra.Loglevel
import com.ei.utils.acra.handleSilentException
import com.ei.utils.safeLet
import org.acra.ACRA

fun Fragment.addOrReplaceNestedFragment(
  fragment: Fragment,
  layoutId: Int,
  addToBackStack: Boolean = false,
  animator: EIFragmentAnimator? = null,
  sharedElements: HashMap<View, String>? = null,
  sharedElementTransition: TransitionSet? = null
): Fragment {
  try {
    getAddOrReplaceNestedTransaction(
        fragment, addToBackStack, layoutId, animator, sharedElements, sharedElementTransition
    ).commit()
  } catch (e: Exception) {
    Log.e(e)
    Log.e("Adding nested fragment with state loss")
    // The retried transaction leaves out sharedElements and sharedElementTransition, so a fallback
    // add runs without shared-element transitions.
    getAddOrReplaceNestedTransaction(fragment, addToBackStack, layoutId, animator).commitAllowingStateLoss()
  }

  return fragment
}

fun Fragment.finish(now: Boolean = false) {
  // A nested fragment is removed through its parent's child manager, and any other fragment
  // through the activity's manager; if neither exists, nothing is removed.
  val fragmentManager = parentFragment?.childFragmentManager ?: activity?.supportFragmentManager
  fragmentManager?.let {
    try {
      // With now set, commitNow runs the removal at once; otherwise commit queues it.
      fragmentManager.beginTransaction()?.remove(this)?.let { transaction ->
        if (now) {
          transaction.commitNow()
        } else {
          transaction.commit()
        }
      }
    } catch (error: Exception) {
      Log.e("Adding nested fragment with state loss")
      // A new transaction is begun for the retry, and it keeps the same now or queued choice.
      fragmentManager.beginTransaction()?.remove(this)?.let { transaction ->
        if (now) {
          transaction.commitNowAllowingStateLoss()
        } else {
          transaction.commitAllowingStateLoss()
        }
      }
    }
  }
}

fun Fragment.finishNow() {
  finish(true)
}

fun Fragment.getAddOrReplaceNestedTransaction(
  fragment: Fragment,
  addToBackStack: Boolean,
  layoutId: Int,
  animator: EIFragmentAnimator?,
  sharedElements: HashMap<View, String>? = null,
  sharedElementTransition: TransitionSet? = null
): FragmentTransaction {
  // The childFragmentManager and this fragment are passed along, so the transaction targets a
  // container inside this fragment's own layout.
  return FragmentTransactionHelper.getAddOrReplaceTransaction(
      childFragmentManager, fragment, addToBackStack, layoutId, this,
      animator = animator, sharedElements = sharedElements, sharedElementTransition = sharedElementTransition
  )
}

fun Fragment.getAppCompatActivity(): AppCompatActivity? = activity as? AppCompatActivity

fun Fragment.getEIString(@StringRes resId: Int): String {
  // When the fragment is not added, getString would throw, so the application context supplies the
  // string.
  return if (isAdded) getString(resId) else EIApplication.getApplication().getString(resId)
}

fun Fragment.getRemoveNestedFragmentTransaction(
  fragment: Fragment,
  animator: EIFragmentAnimator? = null,
  sharedElements: HashMap<View, String>? = null,
  sharedElementTransition: TransitionSet? = null
): FragmentTransaction {
  val fragmentTransaction = childFragmentManager.beginTransaction()
  animator?.let {
    // For an EIFragment, outAnimationDuration is set to the animator's maxAnimationDuration so the
    // fragment knows how long its exit animation runs.
    it.applyToTransaction(fragmentTransaction, fragment)
    (fragment as? EIFragment)?.let { eiFragment -> eiFragment.outAnimationDuration = it.maxAnimationDuration }
  } ?: run {
    // When no animator is given, a minimum-duration nested animation is applied to the
    // transaction.
    EIFragmentAnimator.applyMinDurationNestedTransaction(fragmentTransaction, this)
  }
  // The fragment parameter is never null, so this block runs only when a sharedElementTransition
  // is given, and it sets both the enter and the return transition.
  safeLet(sharedElementTransition, fragment) { transition, frag ->
    frag.sharedElementEnterTransition = transition
    frag.sharedElementReturnTransition = transition
    frag
  }
  if (sharedElements != null) {
    // Each view is registered under its mapped transition name.
    for ((key, value) in sharedElements) {
      fragmentTransaction.addSharedElement(key, value)
    }
  }
  return fragmentTransaction.remove(fragment)
}

fun Fragment.removeNestedFragment(
  fragment: Fragment? = null,
  fragmentId: Int? = null,
  animator: EIFragmentAnimator? = null,
  sharedElements: HashMap<View, String>? = null,
  sharedElementTransition: TransitionSet? = null
) {
  (fragment ?: childFragmentManager.findFragmentById(fragmentId ?: -1))?.let {
    try {
      // A fragment passed in takes precedence over fragmentId; with neither given, the lookup uses
      // -1.
      getRemoveNestedFragmentTransaction(it, animator, sharedElements, sharedElementTransition).commitNow()
    } catch (error: Exception) {

      // The retry builds a new transaction with the same animator and shared elements.
      getRemoveNestedFragmentTransaction(
          it, animator, sharedElements, sharedElementTransition
      ).commitNowAllowingStateLoss()
    }
  }

}

fun Fragment.runOnUiThread(block: () -> Unit) {
  ThreadUtils.runOnUiThread {
    block.invoke()
  }
}

/**
 * Failures are passed to errorCallback on the calling thread after the report thread has started.
 */
inline fun <reified T : Fragment> T.safeUseFragmentManager(crossinline action: (fm: FragmentManager) -> Unit,
    crossinline errorCallback: (e: Throwable) -> Unit = {}) {
  try {
    action(this.parentFragmentManager)
  } catch (e: IllegalStateException) {
    val msg = "${this.hashCode()} parent Fragment manager is null"
    Log.e(msg)
    Thread {
      ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR, msg)
    }.start()
    errorCallback.invoke(e)
  }
}

fun Fragment.showDialog(dialog: EIDialog, listener: EIDialogListener? = null): Boolean {
  if (!isAdded) {
    return false
  }
  listener?.apply { dialog.setDialogListener(this) }
  try {
    // The dialog's hash code serves as its tag, and the result is false when the fragment is not
    // added or show throws.
    dialog.show(this.parentFragmentManager, "${dialog.hashCode()}")
  } catch (e: IllegalStateException) {
    val msg = "${this.hashCode()} parent Fragment manager is null"
    Log.e(msg)
    Thread {
      ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR, msg)
    }.start()
    return false
  }
  return true
}

fun Fragment.tryInterceptNextFinishingOnBackPressed(backStackAction: (() -> Unit)? = null) {
  val context = activity
  // The hidden interceptor container can only be added when the first child of the activity's view
  // is a FrameLayout or RelativeLayout.
  val rootView = activity?.getView()?.getChildAt(0)
  safeLet(context, rootView) { activity, rootView ->
    if (rootView.findViewById<View>(R.id.lisa_back_pressed_interceptor) == null) {
      if (rootView is FrameLayout || rootView is RelativeLayout) {
        val containerView = FrameLayout(activity).apply {
          id = R.id.lisa_back_pressed_interceptor
          visibility = View.GONE
        }
        (rootView as ViewGroup).addView(containerView)
      }
    }
  }

  // The remaining steps run only when the interceptor container exists in the activity.
  activity?.findViewById<ViewGroup>(R.id.lisa_back_pressed_interceptor)?.apply {
    // When this fragment's own view holds a container with the interceptor id, the whole function
    // returns without adding anything.
    view?.findViewById<ViewGroup>(R.id.lisa_back_pressed_interceptor)?.apply {
      return@tryInterceptNextFinishingOnBackPressed
    }
    val fragment = BackStackFragment().apply {
      this.backStackAction = backStackAction
    }

    (activity as? AppCompatActivity)?.getCurrentDisplayedFragment(R.id.lisa_back_pressed_interceptor)?.let {
      // The interceptor being replaced has its backStackAction cleared, so only the new one
      // carries an action.
      if (it is BackStackFragment) {
        it.backStackAction = null
      }
    }
    (activity as? AppCompatActivity)?.supportFragmentManager?.popBackStack(R.id.lisa_back_pressed_interceptor.toString(),
        FragmentManager.POP_BACK_STACK_INCLUSIVE)
    (activity as? AppCompatActivity)?.addOrReplaceSingleFragment(fragment,
        R.id.lisa_back_pressed_interceptor.toString(), true,
        layoutId = R.id.lisa_back_pressed_interceptor)
  }
}
