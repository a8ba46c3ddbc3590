/*
 * Logs each fingerprint authentication event and forwards it to the listener, with errors,
 * unmatched fingers and help hints each going to a separate listener method. Success is not
 * overridden here, so callers subclass it to handle a successful reading.
 */
package com.ei.utils.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;

import com.ei.utils.Log;

/**
 * Wrapper of {@link FingerprintManager.AuthenticationCallback} allowing to redirect all fingerprint
 * events to an our own {@link EiFingerprintListener}.
 */
@TargetApi(23)
public class EIFingerprintCallback extends FingerprintManager.AuthenticationCallback {
    /**
     * Never null-checked, so a null listener makes every callback throw NullPointerException.
     */
    private EiFingerprintListener listener;

    public EIFingerprintCallback(EiFingerprintListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Log.e("fingerprint authentication error : code " + errMsgId + "\n" + errString);

        listener.onFingerprintError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        Log.e("fingerprint authentication failed");

        // Fires when a finger is read but not recognised, and carries no code or text to pass on.
        listener.onWrongFingerprint();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Log.e("fingerprint authentication help : code " + helpMsgId + "\n" + helpString);

        listener.onFingerprintHelp(helpMsgId, helpString);
    }
}
