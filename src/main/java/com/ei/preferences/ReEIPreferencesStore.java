package com.ei.preferences;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.ei.crypto.Encryption;
import com.ei.crypto.RePreferencesCache;
import com.ei.utils.Log;
import com.ei.utils.acra.AcraExtensionKt;
import com.ei.utils.acra.Loglevel;
import com.ei.webservice.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.HashMap;

import org.acra.ACRA;

/**
 * Stores preferences with encrypted keys and values through ReEIPreferences.
 * The Android KeyStore (KEYSTORE_256) is used by default; when it is not available,
 * the DERIVATION_256 algorithm is used instead.
 * Values stored with DERIVATION_256 are migrated to KEYSTORE_256 when they are read
 * and the KeyStore method is authorized.
 */

@SuppressWarnings("unused")
public class ReEIPreferencesStore {

    private static final boolean VERBOSE = false;

    /**
     * Static, so every instance of this class shares one lock. EIPreferencesStore has its own
     * lock.
     */
    private static final Object synchronizeObject = new Object();
    protected HashMap<String, String> cache;

    {
        // The same RePreferencesCache instance EIPreferencesStore uses, so clearing either store
        // clears both.
        cache = RePreferencesCache.INSTANCE;
    }


    /**
     * SHA-256 of the profile in Base64 without a line break, 44 chars. It is appended to the plain
     * key to give one entry per profile. A null profile throws, and callers catch it.
     */
    private static String getHashedId(String destId) throws Exception {
        String result;
        MessageDigest mMessageDigest = MessageDigest.getInstance("SHA-256");
        byte[] digest = mMessageDigest.digest(destId.getBytes());

        result = Base64.encodeToString(digest, Base64.NO_WRAP);

        Log.d("Result hash id " + result);
        return result;
    }

    private void handleSilentException(Exception e) {
        AcraExtensionKt.handleSilentException(ACRA.getErrorReporter(), e, Loglevel.WARNING,
                !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "EIPreferencesStore Exception"
        );
    }


    /**
     * Runs only for entries found through the derivation fallback. Without KeyStore authorization
     * they remain in the derivation form.
     */
    private void migrateToNewerEncryptionSystem(PreferenceEntry preferenceEntry) {
        // If version 2 (Android KeyStore), don't migrate
        if (preferenceEntry.algo != PreferenceEntry.KEYSTORE_256) {
            // Else check if the KeyStore method can be used
            if (Encryption.isMethodAuthorized(Encryption.Method.KEYSTORE_256_ECB)) {
                // Migrate
                migrateToNewerEncryptionSystem(preferenceEntry, Encryption.Method.KEYSTORE_256_ECB, Encryption.Method.KEYSTORE_256_CBC);
            }
        }
    }

    private boolean removeObjectFromEncryptedKey(String key) {
        try {
            // Synchronous commit, so removal is done before migration returns. Failures are only
            // logged.
            ReEIPreferences.getEditor().remove(key).commit();
            return true;
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }

    @SuppressWarnings("WeakerAccess")
    private PreferenceEntry retrieveEncryptedValue(String key) {
        PreferenceEntry preferenceEntry;
        // The lock covers both lookups and the migration, so one entry cannot be migrated twice at
        // once.
        synchronized (synchronizeObject) {
            // Try the keystore version
            preferenceEntry = retrieveEncryptedValueKeystore256(key);
            // Check if value is valid, if not try the fallback
            if (preferenceEntry.encryptedValue == null) {
                // The returned entry stays the derivation one even when the migration below
                // succeeds.
                preferenceEntry = retrieveEncryptedValueDerivation256(key);
                // If the preference wasn't using version 2 (Keystore), try to migrate it
                migrateToNewerEncryptionSystem(preferenceEntry);
            }
            return preferenceEntry;
        }
    }

    /**
     * Called inside the synchronized block of retrieveEncryptedValue.
     */
    @SuppressWarnings("WeakerAccess")
    private PreferenceEntry retrieveEncryptedValueDerivation256(String key) {
        String encryptedPref = null, derivationPref = null, encryptedKey;
        // Key for encrypted prefs
        encryptedKey = Encryption.encrypt(key, Encryption.Method.DERIVATION_256_ECB);
        if (encryptedKey != null) {
            // Prefs encrypted
            encryptedPref = ReEIPreferences.getSharedPreferences().getString(encryptedKey, null);
            if (encryptedPref != null) {
                derivationPref = Encryption.decrypt(encryptedPref, Encryption.Method.DERIVATION_256_CBC);
            }
        }

        // value is null when the key is uncomputable, nothing is stored, or decryption failed.
        PreferenceEntry preferenceEntry = new PreferenceEntry(
                PreferenceEntry.DERIVATION_256,
                key,
                derivationPref,
                encryptedKey,
                encryptedPref
        );

        return preferenceEntry;
    }

    /**
     * Called inside the synchronized block of retrieveEncryptedValue.
     */
    @SuppressWarnings("WeakerAccess")
    private PreferenceEntry retrieveEncryptedValueKeystore256(String key) {
        String encryptedPref = null, gsonPref = null, encryptedKey;
        encryptedKey = Encryption.encrypt(key, Encryption.Method.KEYSTORE_256_ECB);
        // Check if the encryptedKey has been correctly computed
        // If encryptedKey is null, the encryption provider is probably not working as expected
        if (encryptedKey != null) {
            // Prefs encrypted
            encryptedPref = ReEIPreferences.getSharedPreferences().getString(encryptedKey, null);
            if (encryptedPref != null) {
                gsonPref = Encryption.decrypt(encryptedPref, Encryption.Method.KEYSTORE_256_CBC);
            }
        }
        PreferenceEntry preferenceEntry = new PreferenceEntry(
                PreferenceEntry.KEYSTORE_256,
                key,
                gsonPref,
                encryptedKey,
                encryptedPref
        );

        return preferenceEntry;
    }


    /**
     * Retrieves, decrypts and loads in cache all requested keys not cached yet
     */
    public void loadInCache(String[] destKeysToMigrate) {

        for (String destKeyToMigrate : destKeysToMigrate) {
            // Keys already cached are not refreshed, even ones cached as null.
            if (cache.containsKey(destKeyToMigrate)) {
                continue;
            }

            PreferenceEntry preferenceEntry = retrieveEncryptedValue(destKeyToMigrate);

            // Caches known absence as null and caches successful decryptions. Decryption failures
            // stay uncached so they are retried.
            if (preferenceEntry != null && preferenceEntry.encryptedKey != null && (preferenceEntry.encryptedValue == null || preferenceEntry.value != null)) {
                cache.put(destKeyToMigrate, preferenceEntry.value);
            } else {
                Log.e("loadincache: error entry null or decryption error for " + destKeyToMigrate);
            }
        }
    }

    /**
     * Removes the value of the given key from the cache and the shared preferences
     *
     * @param simpleKey
     * @return true if a stored value was removed
     */
    public boolean removeObject(String simpleKey) {
        try {
            // Dropped from the cache before storage, even if what follows throws.
            cache.remove(simpleKey);

            SharedPreferences sharedPreferences = ReEIPreferences.getSharedPreferences();

            // Remove both the keystore key and the derivation key
            boolean removed = false;
            // Both schemes' keys are checked since the value may be under either. If an exception
            // occurs after one key was removed, false is returned anyway.
            String encryptedKey = Encryption.encrypt(simpleKey, Encryption.Method.KEYSTORE_256_ECB);
            if (sharedPreferences.contains(encryptedKey)) {
                sharedPreferences.edit().remove(encryptedKey).apply();
                removed = true;
            }

            encryptedKey = Encryption.encrypt(simpleKey, Encryption.Method.DERIVATION_256_ECB);
            if (sharedPreferences.contains(encryptedKey)) {
                sharedPreferences.edit().remove(encryptedKey).apply();
                removed = true;
            }
            return removed;

        } catch (Exception e) {
            Log.e(e);
        }
        return false;
    }

    /**
     * Removes the value of the given key for the given user profile
     */
    public boolean removeUserSpecificObject(String simpleKey, String destUserProfiel) {
        try {
            // The plain key followed by the 44-char profile hash.
            final String key = simpleKey + getHashedId(destUserProfiel);
            return removeObject(key);

        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }


    /**
     * Retrieves an object from the cache or the storage, decoded from its JSON form
     *
     * @return object
     */
    @Nullable
    public <T> T retrieveObject(String destKey, TypeToken<T> destType) {
        // A cached null gives a null result without reading storage.
        if (cache.containsKey(destKey)) {
            Log.d("Cache hit for: " + destKey);
            return JSONUtils.getEIGsonParser().fromJson(cache.get(destKey), destType.getType());
        }

        try {
            System.currentTimeMillis();

            PreferenceEntry preferenceEntry = retrieveEncryptedValue(destKey);

            // Undecryptable: null is returned and nothing is cached, so the read is retried next
            // time.
            if (preferenceEntry.encryptedValue != null && preferenceEntry.value == null) {
                Log.e("Error decoding : " + preferenceEntry.encryptedValue + " returned null for key " + destKey);
                return null;
            }
            if (preferenceEntry.encryptedKey != null && preferenceEntry.encryptedValue == null) {
                cache.put(destKey, null);
            }
            // With an uncomputable key, value is null, so null is returned and cached.
            T object = JSONUtils.getEIGsonParser().fromJson(preferenceEntry.value, destType.getType());
            // The cache holds JSON, so every hit parses a new object.
            cache.put(destKey, preferenceEntry.value);
            return object;
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * Retrieves an object stored for the given user profile
     *
     * @param simpleKey The key for which your preference is stored
     * @param destUserProfiel The user profile to store with the associated key
     * @return the user preference for the given key and the user profile
     */
    public <T> T retrieveUserSpecificObject(String simpleKey, String destUserProfiel, TypeToken<T> destType) {
        try {
            final String key = simpleKey + getHashedId(destUserProfiel);
            return retrieveObject(key, destType);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }


    /**
     * Stores an object, converted to JSON, in storage and in cache
     *
     * @return boolean
     */
    public boolean storeObject(String destKey, Object destObject) {
        String saved;
        try {
            System.currentTimeMillis();

            saved = JSONUtils.getEIGsonParser().toJson(destObject);
            // Skips storage only when the cache holds identical JSON. Uncached keys are always
            // written.
            if (
                    // We check if cache is already here
                    cache.containsKey(destKey) &&
                            // and saved object is equals to our cache
                            ((cache.get(destKey) == null && saved == null) || (cache.get(destKey) != null && cache.get(destKey).equals(saved)))
            ) {
                Log.d("Cache already up-to-date for: " + destKey);
                // cache is up to date, return immediately
                return true;
            }
            String generatedSecuredKey;

            // Store
            // By default, try the Keystore
            generatedSecuredKey = Encryption.encrypt(destKey, Encryption.Method.KEYSTORE_256_ECB);
            String encryptedPref = Encryption.encrypt(saved, Encryption.Method.KEYSTORE_256_CBC);

            // If encryption method is returning null, use the backup method
            if (generatedSecuredKey == null) {
                generatedSecuredKey = Encryption.encrypt(destKey, Encryption.Method.DERIVATION_256_ECB);
                encryptedPref = Encryption.encrypt(saved, Encryption.Method.DERIVATION_256_CBC);
            }
            ReEIPreferences.getEditor().putString(generatedSecuredKey, encryptedPref);

            // Asynchronous write. The cache below is updated at once so in-process reads see the
            // new value.
            ReEIPreferences.getEditor().apply();

            cache.put(destKey, saved);

            return true;

        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }

    /**
     * Stores an object for the given user profile
     *
     * @return boolean
     */
    public boolean storeUserSpecificObject(String simpleKey, String destUserProfiel, Object destObject) {
        try {
            final String key = simpleKey + getHashedId(destUserProfiel);
            return storeObject(key, destObject);

        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }


    /**
     * Re-encrypts the entry with the given methods, checks that it can be decrypted back,
     * commits it and removes the old encrypted key
     */
    private boolean migrateToNewerEncryptionSystem(ReEIPreferencesStore.PreferenceEntry entry, Encryption.Method previousMethod, Encryption.Method newMethod) {
        // No value no migration
        if (entry.encryptedValue == null || entry.value == null) {
            return false;
        }
        // Key with the first method, value with the second. The caller passes keystore ECB and
        // CBC, matching the keystore read path.
        String encryptedKey = Encryption.encrypt(entry.key, previousMethod);
        String encryptedValue = Encryption.encrypt(entry.value, newMethod);
        String message = "Error while migrating preference, unable to encrypt/decrypt ";
        // Verify that we can encrypt/decrypt the key
        if (!entry.key.equals(Encryption.decrypt(encryptedKey, previousMethod))) {
            Exception exception = new Exception(message + "key: " + entry.key + " from original algo: " + entry.getAlgoName() + " with algo: " + previousMethod.name());
            Log.e(exception);
            handleSilentException(exception);
            return false;
        }
        if (!entry.value.equals(Encryption.decrypt(encryptedValue, newMethod))) {
            Exception exception = new Exception(message + "value associated with key: " + entry.key + " from original algo: " + entry.getAlgoName() + " with algo: " + newMethod.name());
            Log.e(exception);
            handleSilentException(exception);
            return false;
        }
        SharedPreferences.Editor editor = ReEIPreferences.getEditor().putString(encryptedKey, encryptedValue);
        // Use commit to make sure the new value is written before removing the old key
        boolean commit = editor.commit();
        // The old key is deleted only after a successful commit. If that delete fails, the
        // keystore copy still wins because it is read first.
        if (commit) {
            Log.d("Value successfuly migrated to the " + previousMethod.name() + " method, deleting the old key");
            removeObjectFromEncryptedKey(entry.encryptedKey);
        } else {
            handleSilentException(new Exception("Error while migrating preference, unable to commit modification for key: " + entry.key));
        }
        return commit;
    }

    public static class PreferenceEntry {
        private static final int DERIVATION_256 = 1;
        private static final int KEYSTORE_256 = 2;

        private int algo;
        private String key;
        private String value;
        private String encryptedKey;
        private String encryptedValue;

        private PreferenceEntry(int algo, String key, String value, String encryptedKey, String encryptedValue) {
            this.algo = algo;
            this.key = key;
            this.value = value;
            this.encryptedKey = encryptedKey;
            this.encryptedValue = encryptedValue;
        }

        private String getAlgoName() {
            switch (algo) {
                case KEYSTORE_256:
                    return "KEYSTORE_256";
                case DERIVATION_256:
                    return "DERIVATION_256";
                default:
                    return "Invalid algo";
            }
        }

    }

    /**
     * Clears the cache shared with EIPreferencesStore.
     */
    public void clearCache() {
        cache.clear();
    }
}
