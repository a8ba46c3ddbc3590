package com.ei.utils.fingerprint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ei.compatibility.DeviceCapacities;

/**
 * Compatibility helper for {@link EIFingerprintHelper}.
 */
public class EIFingerprintHelperCompat {
    /**
     * Cancel all the ongoing fingerprint readings.
     */
    public static void cancelAllFingerprintReadings() {
        // Below API 23, every wrapper here does nothing. Listeners are never called, so callers
        // should check isEligibleToFingerprint first.
        if(DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.cancelAllFingerprintReadings();
        }
    }


    /**
     * Creates a new fingerprint key for the given user.
     * @param id ID
     */
    public static void createFingerprintKey(String id) {
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.createFingerprintKey(id);
        }
    }

    /**
     * Deletes all the fingerprint key material associated to the given user.
     *
     * @param id ID of the user.
     */
    public static void deleteAssociatedKeys(String id) {
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.deleteAssociatedKeys(id);
        }
    }

    /**
     * Reads the user fingerprint, decrypts his stored password and logs him in.
     *
     * @param id ID.
     * @param nbTries nb of the new allowed tries
     * @param listener listener to be notified regarding process events
     */
    public static void logUserIn(@Nullable String id, int nbTries, EiFingerprintLoginListener listener) {
        // On older devices this returns without any listener callback, so the login flow would
        // wait forever.
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.logUserIn(id, nbTries, listener);
        }
    }

    /**
     * Reads the user fingerprint and logs him in without password.
     *
     * @param id Id of the user
     * @param listener listener to be notified regarding process events
     */
    public static void logUserInWithoutPassword(@Nullable String id, EiFingerprintLoginListener listener) {
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.logUserInWithoutPassword(id, listener);
        }
    }

    /**
     * Reads the user fingerprint and encrypts his password, handing the encrypted password and
     * its iv to the listener.
     *
     * @param id ID.
     * @param password auth password
     * @param nbTries nb of the new allowed tries
     * @param listener listener to be notified regarding process events
     */
    public static void registerUser(@Nullable String id,
                                    @Nullable String password,
                                    int nbTries,
                                    EiFingerprintRegisterListener listener) {
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            // Only hands the encrypted password and IV to the listener; storing them needs
            // storeEncryptedPasswordAndIv.
            EIFingerprintHelper.registerUser(id, password, nbTries, listener);
        }
    }

    /**
     * Reads the user fingerprint and creates the key associated to him.
     * @param id ID
     * @param listener listener to be notified regarding process events
     */
    public static void registerUserWithoutPassword(@Nullable String id, EiFingerprintRegisterListener listener) {
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.registerUserWithoutPassword(id, listener);
        }
    }

    /**
     * Stores the fingerprint key material (encrypted password and initialisation vector).
     *
     * @param id ID
     * @param encryptedPassword user's password encryption
     * @param iv initialisation vector
     */
    public static void storeEncryptedPasswordAndIv(String id,
                                                   byte[] encryptedPassword,
                                                   byte[] iv) {
        if (DeviceCapacities.isPostOrEqualsApi(23)) {
            EIFingerprintHelper.storeEncryptedPasswordAndIv(id, encryptedPassword, iv);
        }
    }

    /**
     * Checks whether a user has already stored fingerprint associated material or not.
     *
     * @param id user ID
     * @return the boolean indicating the presence or not of such requirements
     */
    public static boolean hasAssociatedKeys(@NonNull String id) {
        // Not gated by API level; it reads only stored preferences and calls no fingerprint API.
        return EIFingerprintHelper.hasAssociatedKeys(id);
    }

    public static boolean isEligibleToFingerprint(Boolean passwordRequired) throws NullPointerException {
        // Short-circuits, so the API 23 calls are never reached on older devices, which get false.
        // A NullPointerException can still propagate when the service is unavailable.
        return DeviceCapacities.isPostOrEqualsApi(23) && EIFingerprintHelper.isEligibleToFingerprint(passwordRequired);
    }
}
