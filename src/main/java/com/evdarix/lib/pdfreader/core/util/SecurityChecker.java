package com.evdarix.lib.pdfreader.core.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.runtime.LicenseVerifier;

/**
 * Checks that the application may use the reader: its licence key (manifest meta-data
 * com.evdarix.pdfreader.licencekey) must be signed for its package.
 */
public final class SecurityChecker {

    private SecurityChecker() {
    }

    public static void check(@NonNull Context context) throws CheckFailedException {
        try {
            LicenseVerifier.verifyLicense(context);
        } catch (LicenseVerifier.LicenseException e) {
            throw new CheckFailedException(e.getMessage(), e);
        }
    }

    public static class CheckFailedException extends Exception {
        public CheckFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
