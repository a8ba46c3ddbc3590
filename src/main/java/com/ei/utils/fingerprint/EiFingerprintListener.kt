package com.ei.utils.fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager

/**
 * Listener for fingerprint related errors.
 *
 * @property context to be used for error messages.
 */
abstract class EiFingerprintListener(var listener: EiFingerprintViewErrorListener?,
                                     val context: Context) {

    /**
     * String resource that onException shows as a non-recoverable error.
     */
    abstract val technicalErrorRes: Int

    /**
     * Called from [onFingerprintError] when wrong fingerprint is detected
     */
    abstract fun onWrongFingerprint()

    /**
     * Called from [onFingerprintError] when user cancelled fingerprint
     */
    abstract fun onUserCanceled()

    /**
     * Help messages are shown as recoverable, so the user can scan again.
     */
    open fun onFingerprintHelp(errorCode: Int, errorMessage: CharSequence) {
        listener?.run {
            animateToError(errorMessage.toString(), true)
        }
    }

    /**
     * Unable-to-process counts as a wrong fingerprint, a system cancel is silent, and any other
     * code is wrapped and passed to onException.
     */
    open fun onFingerprintError(errorCode: Int, errorMessage: CharSequence) {
        when (errorCode) {
            FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS -> onWrongFingerprint()
            FingerprintManager.FINGERPRINT_ERROR_CANCELED -> { // cancelled by the system, nothing to report
                return
            }
            FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED -> {
                onUserCanceled()
                return
            }
            else -> onException(EIFingerprintException(errorCode, errorMessage))
        }
    }

    /**
     * Called when exception occurs under fingerprint flow. It will show error indication with text `technical error` and recoverable set to
     * false.
     */
    open fun onException(e: Exception) {
        listener?.run {
            animateToError(context.getString(technicalErrorRes), false)
        }
    }

    /**
     * An inner class, so each exception holds a reference to the listener that created it.
     */
    inner class EIFingerprintException(
            val errorCode: Int,
            val errorMessage: CharSequence): Exception() {

        override fun toString(): String {
            return "Code: $errorCode message: $errorMessage"
        }
    }
}
