package com.ei.lifecycle.components

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Use this class to implement a service availability manager.
 */
interface MobileServicesAvailabilityInterface {
    /**
     * Check the availability of the Google Play Service. Returns the availability code
     * @param context an Android context to check Google Play Service version
     */
    fun isMobileServicesAvailable(context: Context): Int

    /**
     * Check the result of the Google Play Service availability and return a boolean according to user intervention if needed
     * @param availabilityCode the code to check before validating Google Play Service
     */
    fun isSuccess(availabilityCode: Int): Boolean

    /**
     * Shows the adequate dialog that informs the user about the current state of Google Play Services on
     * this device.
     * @param activity the activity from which the dialog is launched
     * @param availabilityCode the code to check before showing the dialog
     * @param requestCode requestCode to use for the started dialog. Use this requestCode when
     * handling the results in onActivityResult
     */
    fun startErrorDialog(activity: Activity, availabilityCode: Int, requestCode: Int)

    /**
     * Gets the intent to start an error resolution activity
     * @param activity the activity from which the dialog is launched
     * @param availabilityCode the code to check before showing the dialog
     */
    fun getErrorResolutionIntent(activity: Activity, availabilityCode: Int): Intent?

    /**
     * Gets a string corresponding to the error that caused an error for the GooglePlayService
     * @param availabilityCode the code to check before showing the message
     */
    fun getUserErrorString(context: Context, availabilityCode: Int): String

    /**
     * Gets a string corresponding to the error that caused an error for the GooglePlayService
     * @param availabilityCode the code to check before showing the message
     */
    fun getTechnicalErrorString(availabilityCode: Int): String
}
