package com.ei.utils.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ei.EIApplication;
import com.ei.crypto.FingerprintCryptoHelper;
import com.ei.preferences.ReEIPreferences;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Helper that allows to read user fingerprints, by using the {@link FingerprintManager} API,
 * and the Android key store.
 *
 * This class does not take care of the compatibility with API < 23.
 */
public class EIFingerprintHelper {
    /**
     * Message of the exception sometimes thrown at reading time. This string allows to catch
     * this exception and retry.
     */
    private static final String FINGERPRINT_ERR_INVALID_OPERATION_HANDLE =
            "Invalid operation handle";
    /**
     * Message of the exception thrown at reading time when the key has been invalidated.
     */
    private static final String FINGERPRINT_ERR_NOT_AUTHENTICATED =  "Key user not authenticated";
    /**
     * One signal is shared by every reading, so starting any reading cancels the previous one and
     * at most one is active.
     */
    @Nullable
    private static CancellationSignal cancellationSignal;

    @SuppressLint("MissingPermission")
    @TargetApi(23)
    private static void authenticate(String id, boolean isInitToEncrypt, FingerprintManager.AuthenticationCallback callback) throws Exception {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }

        cancellationSignal = new CancellationSignal();

        FingerprintManager fingerprintManager = getFingerprintManager();

        // Callers pass an already uppercased id, so this alias matches the one used for
        // registration.
        FingerprintCryptoHelper fingerprintCryptoHelper = new FingerprintCryptoHelper("FINGERPRINT_PWD" + id);

        Cipher cipher;

        if (isInitToEncrypt) {
            cipher = fingerprintCryptoHelper.initEncryptionCipher();
        } else {
            // An IV is written only by storeEncryptedPasswordAndIv. If none is stored,
            // InvalidKeyException is thrown, and logUserIn reports it through onKeyInvalidated.
            String ivString = ReEIPreferences.retrieveUserSpecificObject("FINGERPRINT_PWD_IV", TypeToken.get(String.class), "", id);
            if (TextUtils.isEmpty(ivString)) {
                throw new InvalidKeyException();
            }
            byte[] iv = Base64.decode(ivString, Base64.DEFAULT);
            cipher = fingerprintCryptoHelper.initDecryptionCipher(iv);
        }

        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission no reading starts and the
        // callback is never invoked.
        if (EIApplication.getResourcesContext().checkSelfPermission("android.permission.USE_FINGERPRINT") == 0) {
            fingerprintManager.authenticate(
                    new FingerprintManager.CryptoObject(cipher),
                    cancellationSignal,
                    0,
                    callback,
                    null);
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(23)
    private static void authenticateWithoutPassword(String id, boolean isInitToEncrypt, FingerprintManager.AuthenticationCallback callback) throws Exception {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        cancellationSignal = new CancellationSignal();

        FingerprintManager fingerprintManager = getFingerprintManager();

        FingerprintCryptoHelper fingerprintCryptoHelper = new FingerprintCryptoHelper("FINGERPRINT_PWD" + id);

        SecretKey key = null;

        if(isInitToEncrypt) {
            key = fingerprintCryptoHelper.createKey();
        } else {
            Exception keyRetrievalException = null;

            // Let's try to retrieve the current key
            try {
                    key = fingerprintCryptoHelper.getKey();
            } catch (Exception e) {
                keyRetrievalException = e;
            }

            // Fall back to the legacy key name, and recreate the current key if it exists
            if(key == null) {
                // Falls back to the legacy alias "FINGERPRINT" + id. If that key exists, a new key
                // is created under the current alias and used from then on.
                fingerprintCryptoHelper = new FingerprintCryptoHelper("FINGERPRINT" + id);
                try {
                    key = fingerprintCryptoHelper.getKey();
                } catch (Exception e) {
                    Log.e(e);
                }
                if(key != null) {
                    fingerprintCryptoHelper = new FingerprintCryptoHelper("FINGERPRINT_PWD" + id);
                    key = fingerprintCryptoHelper.createKey();
                } else if(keyRetrievalException != null) {
                    // Rethrows the first failure so that key-store errors still reach
                    // onKeyInvalidated in the caller.
                    throw keyRetrievalException;
                }
            }
        }

        // Registration and login build the cipher the same way here; the without-password success
        // handlers never use it, so it only ties the reading to the key.
        Cipher cipher = fingerprintCryptoHelper.initCipher(true, key, null);

        if (EIApplication.getResourcesContext().checkSelfPermission("android.permission.USE_FINGERPRINT") == 0) {
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, callback, null);
        }
    }

    /**
     * Cancels all the ongoing fingerprint readings.
     */
    public static void cancelAllFingerprintReadings() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Creates a new fingerprint key for the given user.
     *
     * @param id ID of the user for whom an associated key has to be created.
     */
    public static void createFingerprintKey(String id) {
        try {
            // Uses the id as given, so the key matches the login alias only if the caller passes
            // the uppercased id.
            new FingerprintCryptoHelper("FINGERPRINT_PWD" + id).createKey();
        } catch(InvalidAlgorithmParameterException | NoSuchProviderException | NoSuchAlgorithmException e) {
            Log.e(e);
        }
    }

    /**
     * Deletes all the fingerprint key material associated to the given user (stored in
     * {@link ReEIPreferences}).
     *
     * @param id ID of the user for whom the associated keys have to be deleted.
     */
    public static void deleteAssociatedKeys(String id) {
        String idAltered = formalizeUserId(id);
        // Removes only the stored encrypted password and IV; the key-store keys are left as they
        // are.
        ReEIPreferences.removeUserSpecificObject("FINGERPRINT_PWD", idAltered);
        ReEIPreferences.removeUserSpecificObject("FINGERPRINT_PWD_IV", idAltered);
    }

    /**
     * Retrieves the {@link FingerprintManager}.
     *
     * @return the fingerprint manager or null if an issue occurred while getting the service.
     */
    @TargetApi(23)
    @Nullable
    private static FingerprintManager getFingerprintManager() {
        FingerprintManager fingerprintManager = (FingerprintManager) EIApplication.getResourcesContext()
                .getSystemService(Context.FINGERPRINT_SERVICE);

        // Falls back to the application context when the resources context has no fingerprint
        // service.
        return fingerprintManager == null ? EIApplication.getApplication()
                .getSystemService(FingerprintManager.class) : fingerprintManager;
    }

    /**
     * Gives a boolean indicating if the user has already save associated key material.
     *
     * @param id ID of the user for whom the associated key materials have to be checked.
     *
     * @return the boolean indicating if the user has already saved associated key material.
     */
    public static boolean hasAssociatedKeys(@NonNull String id) {
        String idAltered = formalizeUserId(id);
        // A null default tells a missing entry apart; both the password and the IV are needed.
        String encryptedPassword = ReEIPreferences.retrieveUserSpecificObject("FINGERPRINT_PWD", TypeToken.get(String.class), null, idAltered);
        String iv = ReEIPreferences.retrieveUserSpecificObject("FINGERPRINT_PWD_IV", TypeToken.get(String.class), null, idAltered);

        return encryptedPassword != null && iv != null;
    }

    public static boolean isEligibleToFingerprint(Boolean passwordRequired) throws NullPointerException {
        // A null or true passwordRequired yields false without querying the device.
        return passwordRequired != null && !passwordRequired && isTechnicallyEligibleToFingerprint();
    }

    /**
     * Checks whether the device is able to read fingerprints.
     *
     * @return the boolean indicating if the device is able to read fingerprints
     *
     * @throws NullPointerException if an error occurs while retrieving the fingerprint service from
     * the system.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(23)
    private static boolean isTechnicallyEligibleToFingerprint() throws NullPointerException {
        @Nullable FingerprintManager fingerprintManager = getFingerprintManager();

        if (fingerprintManager == null) {
            // Signals that the service is unavailable, as distinct from a device that simply
            // cannot read fingerprints.
            throw new NullPointerException();
        } else {
            // The permission is checked first, so the manager is not queried when the permission
            // is missing.
            return EIApplication.getResourcesContext().checkSelfPermission("android.permission.USE_FINGERPRINT") == 0 &&
                    fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints();
        }
    }

    /**
     * Reads the user fingerprint, and logs him.
     *
     * @param id ID of the user
     * @param nbTries nb of the new allowed tries
     * @param listener the listener to be called, as the login succeeded, failed, etc.
     */
    @TargetApi(23)
    public static void logUserIn(@Nullable String id, int nbTries, EiFingerprintLoginListener listener) {
        if (id == null) {
            listener.onException(new NullPointerException());
        } else {
            final String idAltered = formalizeUserId(id);
            try {
                authenticate(idAltered, false, new EIFingerprintCallback(listener) {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        try {
                            String fingerprintPwdEncrypted = ReEIPreferences.retrieveUserSpecificObject("FINGERPRINT_PWD", TypeToken.get(String.class), "", idAltered);
                            byte[] fingerprintPwdEncryptedBytes = Base64.decode(fingerprintPwdEncrypted, Base64.DEFAULT);
                            // This cipher was initialised in decrypt mode with the stored IV, so
                            // it inverts the encryption done at registration.
                            String password = new String(result.getCryptoObject().getCipher().doFinal(fingerprintPwdEncryptedBytes), "UTF-8");

                            listener.onUserLoggedIn(password);
                        } catch (final IllegalBlockSizeException e) {
                            // Each retry starts a new reading and needs another touch. With
                            // nbTries = 2, up to three readings run before onException.
                            switch(e.getCause().getMessage()) {
                                case FINGERPRINT_ERR_INVALID_OPERATION_HANDLE:
                                    if(nbTries > 0) {
                                        // Passes the raw id, which logUserIn uppercases again.
                                        logUserIn(id, nbTries - 1, listener);
                                    } else {
                                        listener.onException(e);
                                    }

                                    break;
                                case FINGERPRINT_ERR_NOT_AUTHENTICATED:
                                    listener.onKeyInvalidated(e);
                                    break;
                                default:
                                    listener.onException(e);
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e(e);
                            listener.onException(e);
                        }
                    }
                });
            } catch (InvalidKeyException | KeyStoreException | UnrecoverableKeyException e) {
                // Covers a missing IV as well as key-store failures raised before the reading
                // starts.
                listener.onKeyInvalidated(e);
            } catch (Exception e) {
                listener.onException(e);
            }
        }
    }

    /**
     * Reads the user fingerprint, and logs him.
     *
     * @param id ID of the user
     * @param listener the listener to be called, as the login succeeded, failed, etc.
     */
    @TargetApi(23)
    public static void logUserInWithoutPassword(@Nullable String id, EiFingerprintLoginListener listener) {
        if (id == null) {
            listener.onException(new NullPointerException());
        } else {
            String idAltered = formalizeUserId(id);
            try {
                authenticateWithoutPassword(idAltered, false, new EIFingerprintCallback(listener) {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        try {
                            // Listener failures are only logged; no other listener method is
                            // called.
                            listener.onUserLoggedInWithoutPassword();
                        } catch(Exception e) {
                            Log.e(e);
                        }
                    }
                });
            } catch(InvalidKeyException | KeyStoreException | UnrecoverableKeyException e) {
                listener.onKeyInvalidated(e);
            } catch(Exception e) {
                listener.onException(e);
            }
        }
    }

    /**
     * Reads the user fingerprint and encrypts his password, handing the result to the listener.
     *
     * @param id ID
     * @param password password
     * @param nbTries nb of the new allowed tries
     * @param listener the listener to be called, as the login succeeded, failed, etc.
     */
    @TargetApi(23)
    public static void registerUser(@Nullable String id, String password, int nbTries, EiFingerprintRegisterListener listener) {
        if ((id == null) || (password == null)) {
            listener.onException(new NullPointerException());
        } else {
            final String idAltered = formalizeUserId(id);
            try {
                authenticate(idAltered, true, new EIFingerprintCallback(listener) {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        try {
                            byte[] encryptedPassword = result.getCryptoObject().getCipher().doFinal(password.getBytes("UTF-8"));
                            // The IV is generated by the cipher and is required for decryption.
                            // Nothing is stored here; persisting it along with the password is
                            // left to the listener.
                            byte[] iv = result.getCryptoObject().getCipher().getParameters().getParameterSpec(IvParameterSpec.class).getIV();
                            listener.onUserRegistered(idAltered, encryptedPassword, iv);
                        } catch (IllegalBlockSizeException e) {
                            if(e.getCause().getMessage().equals(FINGERPRINT_ERR_INVALID_OPERATION_HANDLE)) {
                                if(nbTries > 0) {
                                    // Passes idAltered; uppercasing it again yields the same id.
                                    EIFingerprintHelper.registerUser(idAltered, password, nbTries - 1, listener);
                                } else {
                                    listener.onException(e);
                                }
                            } else {
                                listener.onException(e);
                            }
                        } catch (Exception e) {
                            listener.onException(e);
                        }
                    }
                });
            } catch (Exception e) {
                // Unlike the login methods, key-store failures here also go to onException.
                listener.onException(e);
            }
        }
    }

    /**
     * Reads the user fingerprint and creates the key associated to him.
     * @param id ID
     * @param listener the listener to be called, as the reading succeeded, failed, etc.
     */
    @TargetApi(23)
    public static void registerUserWithoutPassword(@Nullable String id, EiFingerprintRegisterListener listener) {
        if (id == null) {
            listener.onException(new NullPointerException());
        } else {
            final String idAltered = formalizeUserId(id);
            try {
                authenticateWithoutPassword(idAltered, true, new EIFingerprintCallback(listener) {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        listener.onUserRegisteredWithoutPassword();
                    }
                });
            } catch(Exception e) {
                listener.onException(e);
            }
        }
    }

    /**
     * Stores the fingerprint key material (encrypted password and iv).
     *
     * @param id ID of the user
     * @param encryptedPassword encrypted version of the password
     * @param iv initialisation vector
     */
    @TargetApi(23)
    public static void storeEncryptedPasswordAndIv(String id, byte[] encryptedPassword, byte[] iv) {
        String idAltered = formalizeUserId(id);
        // Base64.DEFAULT output is decoded with Base64.DEFAULT when logging in.
        String encodedPassword = Base64.encodeToString(encryptedPassword, Base64.DEFAULT);
        String ivString = Base64.encodeToString(iv, Base64.DEFAULT);
        ReEIPreferences.storeUserSpecificObject("FINGERPRINT_PWD", encodedPassword, idAltered);
        ReEIPreferences.storeUserSpecificObject("FINGERPRINT_PWD_IV", ivString, idAltered);
    }

    private static String formalizeUserId(@NonNull String id) {
        // Uppercasing uses the default locale, so key aliases and preference entries match only
        // while the locale is unchanged; under a Turkish locale "i" becomes "İ", not "I".
        return id.toUpperCase(Locale.getDefault());
    }
}
