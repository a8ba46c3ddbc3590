/*
 * Serves the main menu and the horizontal menu for a front page, each as a network-bound resource
 * built from four hooks: load cached data, decide whether to fetch, call the menu webservice, and
 * store the result. One webservice call returns both menus, so each resource also stores the other
 * menu as a side effect. Both resources share the in-memory caches and one freshness stamp (time
 * plus homepage key). A successful fetch of either menu therefore keeps both from refetching for
 * five minutes for the same key. Folder open and closed flags live in their own storage.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.HorizontalMenuStorage
import com.e_i.presse.storage.preferences.MainMenuFolderStateStorage
import com.e_i.presse.storage.preferences.MainMenuStorage
import com.e_i.presse.webservice.menu.MenuWebservice
import java.util.Date

class MenuRepository(
    appExecutors: AppExecutors,
    private val mainMenuStorage: MainMenuStorage,
    private val horizontalMenuStorage: HorizontalMenuStorage,
    private val mainMenuFolderStateStorage: MainMenuFolderStateStorage
) : RepositoryBase(appExecutors) {

    companion object {
        /**
         * Freshness window for shouldFetch, in minutes.
         */
        private const val CACHE_IN_MINUTES = 5
    }

    /**
     * Shared by both menu resources and set only together with lastUpdate when a non-empty result
     * is saved, so a stamp from another front page forces a fetch.
     */
    private var lastRequestedHomepageKey: String? = null
    private var lastUpdate: Date? = null

    /**
     * In-memory copies that loadFromDb prefers over storage; each is filled either by its own
     * saveCallResult or by the other menu's createCall.
     */
    private var cachedMainMenuStorage: List<MenuBlock>? = null
    private var cachedHorizontalMenuStorage: List<MenuBase>? = null

    /**
     * Flips the stored flag for a folder key, and stores a key seen for the first time as false;
     * the whole map is read synchronously and written back.
     */
    fun changeFolderState(key: String) {
        val folderStates = mainMenuFolderStateStorage.loadFromStorageSynchronized()
        folderStates?.let { map ->
            if (map.containsKey(key)) {
                map[key] = !map[key]!!
            } else {
                map[key] = false
            }
        }
        mainMenuFolderStateStorage.saveToStorage(folderStates)
    }

    fun getHorizontalMenu(frontPageLayout: FrontPageLayout?): LiveData<ResourceBase<List<MenuBase>>> {
        return object : NetworkBoundResource2<List<MenuBase>, NetworkResponse<List<MenuBase>>>(appExecutors) {
            /**
             * A null layout maps to an empty key, which shouldFetch still compares, so repeated
             * requests without a layout share one stamp.
             */
            private val homepageKey = frontPageLayout?.key ?: ""

            override fun loadFromDb(): LiveData<List<MenuBase>> {
                return when {
                    // Wraps the cached list in a new LiveData so the in-memory copy wins over
                    // storage.
                    cachedHorizontalMenuStorage != null -> MutableLiveData<List<MenuBase>>().apply {
                        value = cachedHorizontalMenuStorage!!
                    }
                    else -> horizontalMenuStorage.loadFromStorage()
                }
            }

            override fun createCall(): LiveData<NetworkResponse<List<MenuBase>>> {
                val responseCall = MediatorLiveData<NetworkResponse<List<MenuBase>>>()
                val call = startWebService(MenuWebservice(homepageKey))

                // The webservice delivers both menus; the main menu is stored right away
                responseCall.addSource(call) {
                    // Intermediate emissions are ignored; removing the source after the final one
                    // stops any later emission from posting a second response.
                    if (it != null && it.isFinal) {
                        responseCall.removeSource(call)
                        if (it.isSuccess && it.data != null) {
                            responseCall.postValue(NetworkResponse(it.data?.horizontalMenu))
                            // The main menu is stored and cached here, but the stamp is left
                            // alone, since only saveCallResult sets lastUpdate.
                            mainMenuStorage.saveToStorage(it.data?.mainMenu)
                            cachedMainMenuStorage = it.data?.mainMenu
                        } else {
                            // A failed call posts a response with a null list, which
                            // saveCallResult rejects, so caches and the stamp stay unchanged.
                            responseCall.postValue(NetworkResponse(null))
                        }
                    }
                }
                return responseCall
            }

            override fun saveCallResult(item: NetworkResponse<List<MenuBase>>) {
                // Empty or unsuccessful results are neither stored nor stamped, so the next
                // request fetches again.
                if (item.successful && !item.result.isNullOrEmpty()) {
                    lastUpdate = Date()
                    lastRequestedHomepageKey = homepageKey
                    horizontalMenuStorage.saveToStorage(item.result)
                    cachedHorizontalMenuStorage = item.result
                }
            }

            override fun shouldFetch(data: List<MenuBase>?): Boolean {
                // Example: a stamp at 10:00 for key A gives false at 10:04 and true at 10:06, and
                // exactly 10:05 still gives false because after is strict; key B or no stamp
                // always fetches.
                if (lastUpdate != null && lastRequestedHomepageKey == homepageKey) {
                    return Date().after(lastUpdate!!._addMinutes(CACHE_IN_MINUTES))
                }
                return true
            }
        }.asLiveData()
    }

    fun getMainMenu(frontPageLayout: FrontPageLayout?): LiveData<ResourceBase<List<MenuBlock>>> {
        return object : NetworkBoundResource2<List<MenuBlock>, NetworkResponse<List<MenuBlock>>>(appExecutors) {
            private val homepageKey = frontPageLayout?.key ?: ""

            override fun loadFromDb(): LiveData<List<MenuBlock>> {
                return when {
                    cachedMainMenuStorage != null -> MutableLiveData<List<MenuBlock>>().apply {
                        value = cachedMainMenuStorage!!
                    }
                    else -> mainMenuStorage.loadFromStorage() as LiveData<List<MenuBlock>>
                }
            }

            override fun createCall(): LiveData<NetworkResponse<List<MenuBlock>>> {
                val responseCall = MediatorLiveData<NetworkResponse<List<MenuBlock>>>()
                val call = startWebService(MenuWebservice(homepageKey))

                // The webservice delivers both menus; the horizontal menu is stored right away
                responseCall.addSource(call) {
                    if (it != null && it.isFinal) {
                        responseCall.removeSource(call)
                        if (it.isSuccess && it.data != null) {
                            responseCall.postValue(NetworkResponse(it.data?.mainMenu))
                            // Mirrors the horizontal resource: the other menu from the same
                            // response is stored and cached at once, without touching the stamp.
                            horizontalMenuStorage.saveToStorage(it.data?.horizontalMenu as MutableList<MenuBase>?)
                            cachedHorizontalMenuStorage = it.data?.horizontalMenu
                        } else {
                            responseCall.postValue(NetworkResponse(null))
                        }
                    }
                }
                return responseCall
            }

            override fun saveCallResult(item: NetworkResponse<List<MenuBlock>>) {
                if (item.successful && !item.result.isNullOrEmpty()) {
                    lastUpdate = Date()
                    lastRequestedHomepageKey = homepageKey
                    mainMenuStorage.saveToStorage(item.result as MutableList<MenuBlock>?)
                    // Fills the cache that loadFromDb checks first, so later loads skip storage.
                    cachedMainMenuStorage = item.result
                }
            }

            override fun shouldFetch(data: List<MenuBlock>?): Boolean {
                if (lastUpdate != null && lastRequestedHomepageKey == homepageKey) {
                    return Date().after(lastUpdate!!._addMinutes(CACHE_IN_MINUTES))
                }
                return true
            }

        }.asLiveData()
    }

    fun getMainMenuStorageState(): LiveData<HashMap<String, Boolean>> {
        return mainMenuFolderStateStorage.loadFromStorage()
    }

}
