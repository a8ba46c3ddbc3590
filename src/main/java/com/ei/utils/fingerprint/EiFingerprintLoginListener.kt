package com.ei.utils.fingerprint

import android.content.Context

/**
 * Login callbacks default to no-ops. Subclasses must handle only key invalidation.
 */
abstract class EiFingerprintLoginListener(listener: EiFingerprintViewErrorListener?,
                                          context: Context): EiFingerprintListener(listener, context) {

    open fun onUserLoggedInWithoutPassword(){}

    open fun onUserLoggedIn(password: String?) {}

    /**
     * Called when fingerprint is invalidated or removed from system.
     */
    abstract fun onKeyInvalidated(e: Exception)
}
