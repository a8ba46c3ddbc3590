package com.e_i.presse.core.storage

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.Preferences
import com.ei.utils.Log

/*
This class is the base to store/read a object into/from the SharedPreferences.

It implements basic LiveData functionalities: you can load a LiveData object, with the actual values of what is stored
into the storage, and also what is written after this LiveData has been loaded, e.g. if you write some new data into this storage.

It also provides functionalities to read and write in the current thread.
 */
abstract class StorageBase<T>(
  val preferences: Preferences,
  val appExecutors: AppExecutors
) {
  // This LiveData is used to trigger the observer every-time the storage is updated
  private val baseLiveData = MutableLiveData<T>()
  /**
   * Becomes true once a background read has posted a value; until then every loadFromStorage call
   * queues another read.
   */
  private var wasLoadedAtLeastOnce = false

  fun loadFromStorage(): LiveData<T> {
    val loadedLiveData = MediatorLiveData<T>()
    // Each call gets its own mediator, and all of them relay every value later posted to
    // baseLiveData.
    loadedLiveData.addSource(baseLiveData) { eFile: T -> loadedLiveData.postValue(eFile) }
    if (!wasLoadedAtLeastOnce) {
      synchronizeData()
    }
    return loadedLiveData
  }

  @MainThread
  fun loadFromStorageSynchronized(): T? {
    val dataString = loadData()
    // Null and "" both count as empty, since loadData returns "" when the key is missing.
    return if (dataString != null && dataString.isNotEmpty()) {
      try {
        deserializeData(dataString)
      } catch (e: Exception) {
        handleDeserializationError(e)
      }
    } else {
      handleEmptyStorage()
    }
  }

  fun saveToStorage(data: T?) {
    val runnable = Runnable {
      try {
        // A null value is stored as "", so the next read goes to handleEmptyStorage.
        storeData(if (data != null) serializeData(data) else "")
        // Re-reading after the write pushes the stored value to every LiveData returned so far.
        synchronizeData()
      } catch (e: Exception) {
        Log.e(e)
      }
    }

    // Runs inline when already on the disk IO thread, so the synchronous commit never needs a
    // second queued task.
    if (appExecutors.isDiskIOThread()) {
      runnable.run()
    } else {
      appExecutors.diskIO.execute(runnable)
    }
  }

  private fun synchronizeData() {
    appExecutors.diskIO.execute {
      val dataString = loadData()
      if (dataString != null && dataString.isNotEmpty()) {
        try {
          baseLiveData.postValue(deserializeData(dataString))
        } catch (e: Exception) {
          // We post the new value to the LiveData to react to the new data
          baseLiveData.postValue(handleDeserializationError(e))
        }
      } else {
        baseLiveData.postValue(handleEmptyStorage())
      }
      wasLoadedAtLeastOnce = true
    }
  }

  abstract fun handleDeserializationError(error: Exception?): T?
  abstract fun handleEmptyStorage(): T?

  @Throws(Exception::class) abstract fun deserializeData(dataString: String?): T?
  @Throws(Exception::class) abstract fun serializeData(data: T): String?

  open fun loadData(): String? {
    return preferences.sharedPreferences.getString(getStorageKey(), "")
  }

  @WorkerThread
  open fun storeData(dataString: String?) {
    // commit() writes synchronously, which is why this must stay off the main thread.
    preferences.editor.putString(getStorageKey(), dataString).commit()
  }

  abstract fun getStorageKey(): String
}
