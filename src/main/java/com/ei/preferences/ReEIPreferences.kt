package com.ei.preferences

import android.content.SharedPreferences
import com.ei.crypto.KeyProvider
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * Preferences backed by the SharedPreferences and project key provided by the child class.
 */
abstract class ReEIPreferences {

   /**
    * Registers this instance as the one used by the companion
    */
   init {
      // Each subclass constructor overwrites the companion's instance, so the last one built wins.
      // Companion calls that reach instance before any subclass exists throw, because instance is
      // lateinit.
      instance = this
   }

   companion object {
      @JvmStatic
      lateinit var instance: ReEIPreferences
      /**
       * Cached on first use and never reset, so a later instance does not replace the
       * SharedPreferences or editor already in use.
       */
      private var sharedPreferences: SharedPreferences? = null
      private var editor: SharedPreferences.Editor? = null

      // In-memory store of the preferences
      val store = ReEIPreferencesStore()

      /**
       * Load in the in-memory store the given list of shared preferences keys
       */
      @JvmStatic
      fun loadInCache(prefs: Array<String>) {
         store.loadInCache(prefs)
      }

      /**
       * Clears the key provider cache and the in-memory store only; stored shared preferences are
       * left untouched.
       */
      fun clearCache() {
         KeyProvider.clearCache()
         store.clearCache()
      }


      /**
       * Clear all shared preferences
       *
       */
      @JvmStatic
      fun clearSharedPreferences() {
         // commit() writes synchronously before the caches are cleared. The editor is shared, so
         // pending edits from other callers are committed too.
         getEditor()?.clear()?.commit()
         clearCache()
      }

      val projectKey: String
         get() = instance.projectKey

      /**
       * Get a shared preference stored as an object using GSON
       *
       * @param key               - Key to identify the field to obtain
       * @param defValue          - Default value which will be returned in case there is no stored data
       * @return T                - The object stored in JSON format and identified by param key
       *
       */
      inline fun <reified T : Serializable> retrieveObject(key: String, defValue: T?): T? {
         // T::class.java carries no type arguments, so generic types should use the overload
         // taking a TypeToken. A null result falls back to defValue.
         @Suppress("UNCHECKED_CAST")
         return store.retrieveObject(key, TypeToken.get(T::class.java)) as T? ?: defValue
      }

      inline fun <reified T : Serializable> retrieveUserSpecificObject(
         key: String,
         defValue: T?,
         userId: String,
      ): T? {
         @Suppress("UNCHECKED_CAST")
         val obj = store.retrieveUserSpecificObject(key, userId, TypeToken.get(T::class.java)) as T?
         return obj ?: defValue
      }

      @JvmStatic
      fun <T : Serializable> retrieveObject(
         key: String,
         type: TypeToken<T>,
         defValue: T?,
      ): T? {
         @Suppress("UNCHECKED_CAST")
         val obj = store.retrieveObject(key, type) as T?
         return obj ?: defValue
      }

      @JvmStatic
      fun <T : Serializable> retrieveUserSpecificObject(
         key: String,
         type: TypeToken<T>,
         defValue: T?,
         userId: String,
      ): T? {
         @Suppress("UNCHECKED_CAST")
         val obj = store.retrieveUserSpecificObject(key, userId, type) as T?
         return obj ?: defValue
      }

      /**
       * Put object as a JSON string in storage
       *
       * @param key              - Key which will identify the field to store
       * @param obj              - Object to store
       *
       */
      @JvmStatic
      fun storeObject(key: String, obj: Any?): Boolean {
         return store.storeObject(key, obj)
      }

      @JvmStatic
      fun storeUserSpecificObject(key: String, obj: Any?, userId: String): Boolean {
         return store.storeUserSpecificObject(key, userId, obj)
      }

      @JvmStatic
      fun removeObject(key: String): Boolean = store.removeObject(key)

      @JvmStatic
      fun removeUserSpecificObject(key: String, userId: String): Boolean = store.removeUserSpecificObject(key, userId)

      /**
       * Returns Shared Preferences
       *
       * @return Shared Preferences Instance
       */
      @JvmStatic
      fun getSharedPreferences(): SharedPreferences? {
         // Read lazily from instance, so no subclass is needed until first access.
         if (sharedPreferences == null) {
            sharedPreferences =
               instance.sharedPreferencesInternal
         }

         return sharedPreferences
      }

      /**
       * Returns Editor of Shared Preferences
       *
       * @return Editor
       */
      @JvmStatic
      fun getEditor(): SharedPreferences.Editor? {
         // One editor is shared by every caller, so edits from different places go into the same
         // pending batch.
         if (editor == null) {
            editor = getSharedPreferences()?.edit()
         }

         return editor
      }
   }

   /**
    * Child must be able to provide SharedPreferences instance to be used by parent
    */
   abstract val sharedPreferencesInternal: SharedPreferences

   abstract val projectKey: String

}
