/*
 * An in-memory string map that stores each key and value in encrypted, Base64-encoded form. For a
 * given secret key, a plain key is encrypted with Triple DES in ECB mode, so it always maps to the
 * same stored key and lookups still work. Non-null values are encrypted in CBC mode and stored as
 * the IV followed by the ciphertext; get and remove split the first 8 bytes back off as the IV.
 * Every overridden method locks one shared object because the cipher instances are stateful and
 * reused, and any failure is logged and returned as false or null.
 */
package com.ei.crypto

import android.annotation.SuppressLint
import android.util.Base64
import com.ei.utils.Log
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

@SuppressLint("GetInstance", "NewApi")
object RePreferencesCache: HashMap<String, String?>() {

    /**
     * Resolved on first use; if the provider lacks the transformation, this becomes null and the
     * cipher calls that use it are skipped.
     */
    private val ecbEncryptCipher by lazy {
        try {
            Cipher.getInstance("DESede/ECB/PKCS5Padding")
        } catch (ignored: Throwable) {
            null
        }
    }

    private val cbcEncryptCipher by lazy {
        try {
            Cipher.getInstance("DESede/CBC/PKCS5Padding")
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * A separate instance used only by get and remove, so decryption never re-initialises the
     * ciphers used for encryption.
     */
    private val cbcDecryptCipher by lazy {
        try {
            Cipher.getInstance("DESede/CBC/PKCS5Padding")
        } catch (ignored: Throwable) {
            null
        }
    }

    private val synchronizeObject = Object()

    /**
     * Re-initialises the cipher on every access, so each key encryption starts from a fresh state.
     */
    private val initializedEcbEncryptCipher
        get() = ecbEncryptCipher?.apply {
            init(Cipher.ENCRYPT_MODE, KeyProvider.TripleDES.key)
        }

    /**
     * Checks only the encrypted form, so it also finds keys that were stored with a null value.
     */
    override fun containsKey(key: String): Boolean {
        synchronized(synchronizeObject) {
            try {
                return super.containsKey(Base64.encodeToString(initializedEcbEncryptCipher?.doFinal(key.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP))
            } catch (throwable: Throwable) {
                Log.e(throwable)
            }
            return false
        }
    }

    override fun put(key: String, value: String?): String? {
        synchronized(synchronizeObject) {
            try {
                return if (value != null) {
                    val keyEncoded = Base64.encodeToString(initializedEcbEncryptCipher?.doFinal(key.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

                    // No IV is passed, so the provider generates a new one on each call; it is
                    // read back below. For DESede it is 8 bytes, which matches the split used in
                    // get.
                    cbcEncryptCipher?.init(Cipher.ENCRYPT_MODE, KeyProvider.TripleDES.key)
                    val valueEncrypted = cbcEncryptCipher?.doFinal(value.toByteArray(Charsets.UTF_8))
                    val iv = cbcEncryptCipher?.iv

                    // The stored value is the IV followed by the ciphertext
                    var valueMerged: ByteArray? = null
                    if (valueEncrypted != null && iv != null) {
                        valueMerged = ByteArray(valueEncrypted.size + iv.size)
                        System.arraycopy(iv, 0, valueMerged, 0, iv.size)
                        System.arraycopy(valueEncrypted, 0, valueMerged, iv.size, valueEncrypted.size)
                    }
                    if (valueMerged == null) {
                        return null
                    }

                    // Returns the previously stored Base64 string, which is still encrypted.
                    super.put(keyEncoded, Base64.encodeToString(valueMerged, Base64.NO_WRAP))
                } else {
                    // A null value is stored unencrypted under the encrypted key, so get returns
                    // null for it, just as it does for a missing key.
                    super.put(Base64.encodeToString(initializedEcbEncryptCipher?.doFinal(key.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP), value)
                }
            } catch (throwable: Throwable) {
                Log.e(throwable)
                return null
            }
        }
    }

    override fun get(key: String): String? {
        synchronized(synchronizeObject) {
            try {
                return super.get(Base64.encodeToString(initializedEcbEncryptCipher?.doFinal(key.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP))
                    ?.let {
                        // For example, a 24-byte decoded array gives an 8-byte IV and 16 bytes
                        // (two blocks) of ciphertext.
                        Base64.decode(it, Base64.NO_WRAP)?.let { encryptedArray ->
                            cbcDecryptCipher?.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.key, IvParameterSpec(encryptedArray.copyOfRange(0, 8)))
                            cbcDecryptCipher?.doFinal(encryptedArray.copyOfRange(8, encryptedArray.size))?.toString(Charsets.UTF_8)
                        }
                    }
            } catch (throwable: Throwable) {
                Log.e(throwable)
                return null
            }
        }
    }

    override fun remove(key: String): String? {
        synchronized(synchronizeObject) {
            try {
                // Deletes the entry and returns its value decrypted in the same way as get.
                return super.remove(Base64.encodeToString(initializedEcbEncryptCipher?.doFinal(key.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP))
                    ?.let {
                        Base64.decode(it, Base64.NO_WRAP)?.let { encryptedArray ->
                            cbcDecryptCipher?.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.key, IvParameterSpec(encryptedArray.copyOfRange(0, 8)))
                            cbcDecryptCipher?.doFinal(encryptedArray.copyOfRange(8, encryptedArray.size))?.toString(Charsets.UTF_8)
                        }
                    }
            } catch (throwable: Throwable) {
                Log.e(throwable)
                return null
            }
        }
    }

}
