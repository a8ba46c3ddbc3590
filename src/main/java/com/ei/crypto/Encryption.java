package com.ei.crypto;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ei.EIApplication;
import com.ei.utils.Log;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 256 encryption of the preferences. The key comes either from the Android key store (KEYSTORE_*, API 23+)
 * or is derived (PBKDF2) from the application and device identifiers (DERIVATION_*). ECB is deterministic
 * (used for the preference keys), CBC uses a random iv stored before the cipher text (used for the values).
 * encrypt and decrypt return null on failure.
 */
public class Encryption {

    public enum Method {
        KEYSTORE_256_ECB,
        KEYSTORE_256_CBC,
        DERIVATION_256_ECB,
        DERIVATION_256_CBC
    }

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "EI_PREFERENCES_KEY_256";
    private static final int IV_SIZE = 16;
    private static final int DERIVATION_ITERATIONS = 1000;
    private static final int KEY_SIZE = 256;

    private static Key keystoreKey;
    private static Key derivedKey;

    public static boolean isMethodAuthorized(Method method) {
        switch (method) {
            case KEYSTORE_256_ECB:
            case KEYSTORE_256_CBC:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            default:
                return true;
        }
    }

    public static String encrypt(String value, Method method) {
        if (value == null || !isMethodAuthorized(method)) {
            return null;
        }
        try {
            byte[] clear = value.getBytes(StandardCharsets.UTF_8);
            if (isEcb(method)) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, getKey(method));
                return Base64.encodeToString(cipher.doFinal(clear), Base64.NO_WRAP);
            }
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(method), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clear);
            byte[] result = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    public static String decrypt(String value, Method method) {
        if (value == null || !isMethodAuthorized(method)) {
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(value, Base64.NO_WRAP);
            byte[] clear;
            if (isEcb(method)) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, getKey(method));
                clear = cipher.doFinal(encrypted);
            } else {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, getKey(method), new IvParameterSpec(Arrays.copyOfRange(encrypted, 0, IV_SIZE)));
                clear = cipher.doFinal(encrypted, IV_SIZE, encrypted.length - IV_SIZE);
            }
            return new String(clear, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    private static boolean isEcb(Method method) {
        return method == Method.KEYSTORE_256_ECB || method == Method.DERIVATION_256_ECB;
    }

    private static Key getKey(Method method) throws Exception {
        if (method == Method.KEYSTORE_256_ECB || method == Method.KEYSTORE_256_CBC) {
            return getKeystoreKey();
        }
        return getDerivedKey();
    }

    @SuppressLint("NewApi")
    private static synchronized Key getKeystoreKey() throws Exception {
        if (keystoreKey == null) {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB, KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(KEY_SIZE)
                        .build());
                keyGenerator.generateKey();
            }
            keystoreKey = keyStore.getKey(KEY_ALIAS, null);
        }
        return keystoreKey;
    }

    @SuppressLint("HardwareIds")
    private static synchronized Key getDerivedKey() throws Exception {
        if (derivedKey == null) {
            String packageName = EIApplication.getResourcesContext().getPackageName();
            String androidId = Settings.Secure.getString(EIApplication.getResourcesContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            char[] password = (packageName + androidId).toCharArray();
            byte[] salt = packageName.getBytes(StandardCharsets.UTF_8);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password, salt, DERIVATION_ITERATIONS, KEY_SIZE)).getEncoded();
            derivedKey = new SecretKeySpec(keyBytes, "AES");
        }
        return derivedKey;
    }
}
