package com.ei.utils.fingerprint

import android.content.Context

abstract class EiFingerprintRegisterListener(listener: EiFingerprintViewErrorListener?,
                                             context: Context): EiFingerprintListener(listener, context) {

    /**
     * Does nothing by default.
     */
    open fun onUserRegisteredWithoutPassword(){}

    /**
     * Stores the encrypted password and iv.
     *
     * You can override this to not store password at all.
     */
    open fun onUserRegistered(formalizedUserId: String, encryptedPassword: ByteArray?, iv: ByteArray?) {
        // Both arrays are forwarded unchanged, including null. Override this method to skip
        // storage.
        EIFingerprintHelperCompat.storeEncryptedPasswordAndIv(formalizedUserId, encryptedPassword, iv)
    }
}
