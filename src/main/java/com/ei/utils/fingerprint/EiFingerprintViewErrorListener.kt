package com.ei.utils.fingerprint

/**
 * EiFingerprintListener calls this only while its listener reference is non-null.
 */
interface EiFingerprintViewErrorListener {

    /**
     * Triggers animation on bound fingerprint view.
     *
     * CAUTION!: You have to do any visual indication of successful scan not through here!
     *
     * @param error a text of what error, or success had happened.
     * @param recoverable flag indicating whether user tries again or takes other action.
     */
    fun animateToError(error: String, recoverable: Boolean)
}
