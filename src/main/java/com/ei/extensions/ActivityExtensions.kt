package com.ei.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ei.R
import com.ei.controls.common.EIFragmentAnimator
import com.ei.dialogs.EIDialog
import com.ei.dialogs.EiBottomSheetDialog
import com.ei.lifecycle.components.ByPassDisconnectInBackground
import com.ei.lifecycle.components.SafeToLaunchAppFrom
import com.ei.session.EISessionManager
import com.ei.utils.Log

/**
 * Returns the content view of the activity's window, if any.
 */
fun Activity.getView(): ViewGroup? {
    return window?.decorView?.findViewById(android.R.id.content)
}

/**
 * Determine if an activity is the launcher activity of the app.
 *
 * @return true if the activity is the launcher activity, otherwise false.
 */
fun Activity.isLauncherActivity(): Boolean {
    // False when the activity's intent has no component or the package has no launch intent. Only
    // components are compared, not actions or extras.
    return intent?.component?.let { it == packageManager?.getLaunchIntentForPackage(packageName)?.component } ?: false
}

/**
 * Check if an activity is safe to launch an app from.
 *
 * An activity is considered safe to launch an app if:
 * - It has the [SafeToLaunchAppFrom] annotation, OR
 * - It has the "EXTRA_SAFE_TO_LAUNCH" boolean extra set to true, OR
 * - It is determined to be the launcher activity of the app (see [isLauncherActivity]), OR
 * - It is determined to be the restart app activity (see [isRestartAppActivity])
 *
 * @return true if the activity is safe to launch an app, otherwise false.
 */

fun Activity.isSafeToLaunchAppFrom(): Boolean {
    // The checks run in this order and stop at the first true one. The extra counts as false when
    // absent.
    return javaClass.isAnnotationPresent(SafeToLaunchAppFrom::class.java)
            || intent.getBooleanExtra("EXTRA_SAFE_TO_LAUNCH", false)
            || isLauncherActivity()
            || isRestartAppActivity()
}

/**
 * True if the class carries the annotation or the intent sets the bypass extra to true. A missing
 * extra counts as false.
 */
fun Activity.shouldByPassDisconnectInBackground(): Boolean =
    javaClass.isAnnotationPresent(ByPassDisconnectInBackground::class.java) || intent.getBooleanExtra("BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA", false)

/**
 * Check if an activity is the restart app activity for the app.
 *
 * @return true if the activity is the restart app activity, otherwise false.
 */
@Suppress("DEPRECATION")
fun Activity.isRestartAppActivity(): Boolean =
    EISessionManager.getRestartAppIntent(false)?.component?.className?.let { it == javaClass.canonicalName } ?: false


/**
 * Adds or replaces the fragment in the given container, falling back to a commit allowing state loss.
 */
fun AppCompatActivity.addOrReplaceSingleFragment(
    fragment: Fragment, tag: String? = null, addToBackStack: Boolean = false, animator: EIFragmentAnimator? = null, @IdRes layoutId: Int = R.id.fragment_holder): Fragment {

    // Both paths return the same fragment instance that was passed in.
    try {
        return FragmentTransactionHelper.getAddOrReplaceTransaction(
            supportFragmentManager, fragment, addToBackStack, layoutId, tag = tag, animator = animator
        ).commit().let { fragment }
    } catch (exception: Exception) {
        // A normal commit throws once the activity's state is saved. A new transaction is then
        // built and committed allowing state loss, rather than reusing the first one.
        Log.e(exception)
        Log.e("Adding fragment with state loss")
        return FragmentTransactionHelper.getAddOrReplaceTransaction(
            supportFragmentManager, fragment, addToBackStack, layoutId, tag = tag, animator = animator
        ).commitAllowingStateLoss().let { fragment }
    }
}

/**
 * Null when nothing is attached to the container. Only this activity's fragment manager is
 * searched.
 */
fun AppCompatActivity.getCurrentDisplayedFragment(@IdRes layoutId: Int = R.id.fragment_holder) : Fragment? = supportFragmentManager.findFragmentById(layoutId)

/**
 * Start an activity using the provided [intent], handling the case where no activity can handle the intent.
 *
 * @param intent The intent to start the activity.
 * @receiver The [Context] from which to start the activity.
 * @return `Unit` if the intent is not null or if an `ActivityNotFoundException` is caught, otherwise `null`.
 */
fun Context.safeStartActivity(intent: Intent?) =
    intent?.run {
        // A null intent skips the call and the result is null. Only ActivityNotFoundException is
        // caught and logged.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.logActivityNotFoundException(intent)
        }
    }

/**
 *  Activity.isNotFinishing()
 *
 * Method for confirming that activity is neither finishing nor destroyed.
 *
 */
val FragmentActivity.isNotFinishing: Boolean
    get() {
        // isDestroyed is checked too, because an activity destroyed for a configuration change is
        // not finishing.
        return !isFinishing && !isDestroyed
    }

/**
 * Show a [EiBottomSheetDialog] on the current [FragmentActivity]
 *
 * @param dialog The [EiBottomSheetDialog] to show
 */
fun FragmentActivity.showBottomSheetDialog(dialog: EiBottomSheetDialog<*>) {
    if(isNotFinishing && !isDestroyed) {
        // show commits a transaction, which throws IllegalStateException after state is saved. The
        // sheet is then skipped and the error logged.
        try {
            // The tag derives from the activity class, so every sheet shown from one activity
            // class shares a tag.
            dialog.show(supportFragmentManager, javaClass.hashCode().toString())
        } catch (exception: IllegalStateException) {
            exception.logException("Activity is Destroyed, can't show bottomSheetDialog")
        }
    }
}

/**
 * Show a [EIDialog] on the current [FragmentActivity]
 *
 * @param dialog The [EIDialog] to show
 */
fun FragmentActivity.showDialog(dialog: EIDialog) {
    if(isNotFinishing && !isDestroyed) {
        // Same tag and state-saved handling as showBottomSheetDialog.
        try {
            dialog.show(supportFragmentManager, javaClass.hashCode().toString())
        } catch (exception: IllegalStateException) {
            exception.logException("Activity is Destroyed, can't show dialog")
        }
    }
}
