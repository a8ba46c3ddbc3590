/*
 * On each resume, checks mobile services through an availability object supplied by a subclass and
 * reacts to a result that is not a success. The defaults of getMobileServicesAvailability,
 * getErrorDialog and onError return null or do nothing, so the base class performs no check. On
 * failure an authenticated session is disconnected; otherwise the error is reported and an error
 * dialog is shown.
 */
package com.ei.lifecycle.components

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.ei.lifecycle.common.SimpleLifecycleCallbacks
import com.ei.session.EISessionManager
import com.ei.utils.EiSecurityBreachDetector

open class VerifyMobileServicesComponent(private val activityExclusionList: ArrayList<Class<Activity>>? = null) :
    SimpleLifecycleCallbacks() {

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        val mobileServicesAvailability = getMobileServicesAvailability()

        // Skips activities whose exact class is in the exclusion list, skips emulators, and skips
        // when there is no availability object.
        if (activityExclusionList?.contains(activity.javaClass) != true
            && !EiSecurityBreachDetector.isEmulator() && mobileServicesAvailability != null
        ) {
            // takeUnless yields null for a success code, so the block below runs only for failure
            // codes.
            mobileServicesAvailability.isMobileServicesAvailable(activity).takeUnless {
                mobileServicesAvailability.isSuccess(it)
            }?.also {
                // When the user is not authenticated, takeIf yields null and control passes to the
                // run block.
                EISessionManager.takeIf { it.isAuthenticated() }
                    ?.disconnect(false, true)
                    ?: run {
                        val userError =
                            mobileServicesAvailability.getUserErrorString(activity, it)
                        val errorResolutionIntent =
                            mobileServicesAvailability.getErrorResolutionIntent(
                                activity,
                                it
                            )

                        onError(it, mobileServicesAvailability.getTechnicalErrorString(it))
                        // A custom dialog is shown through the FragmentActivity's fragment
                        // manager, tagged with its hash code. If getErrorDialog returns null, or
                        // the activity is not a FragmentActivity, startErrorDialog is used
                        // instead.
                        getErrorDialog(activity, userError, errorResolutionIntent)
                            ?.let { errorDialog ->
                                (activity as? FragmentActivity)?.supportFragmentManager
                                    ?.let { fragmentManager ->
                                        errorDialog.show(fragmentManager, "${errorDialog.hashCode()}")
                                    }
                            }
                            ?: mobileServicesAvailability.startErrorDialog(activity, it, ERROR_DIALOG_REQUEST_CODE)
                    }
            }
        }
    }

    open fun getErrorDialog(
        activity: Activity?,
        errorMessage: String,
        pendingIntent: Intent?
    ): DialogFragment? {
        return null
    }

    open fun getMobileServicesAvailability(): MobileServicesAvailabilityInterface? {
        return null
    }

    open fun onError(returnCode: Int, errorMessage: String) {}
}
