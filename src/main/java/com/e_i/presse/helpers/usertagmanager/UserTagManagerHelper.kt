/*
 * Keeps an in-memory copy of the user datalayer with an expiration date and refetches it from the
 * repository when the copy is missing or expired. Each fetch watches the repository LiveData until
 * a final result, then caches the data and passes its analytics id and push tags on.
 */
package com.e_i.presse.helpers.usertagmanager

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.notification.OneSignalHelper
import com.e_i.presse.repository.UserTagManagerRepository
import java.util.Date

class UserTagManagerHelper(private val userTagManagerRepository: UserTagManagerRepository) {

    private var currentUserDatalayer: UserDatalayer? = null
    private var expirationDate: Date? = null

    private fun getRemoteUserDatalayer(): LiveData<ResourceBase<UserDatalayer>> {
        val userDatalayer: LiveData<ResourceBase<UserDatalayer>> = userTagManagerRepository.getUserDatalayer()
        // observeForever needs no lifecycle owner, so the observer removes itself on the first
        // final value; non-final values are ignored.
        userDatalayer.observeForever(object : Observer<ResourceBase<UserDatalayer>?> {
            override fun onChanged(value: ResourceBase<UserDatalayer>?) {
                if (value != null && value.isFinal) {
                    userDatalayer.removeObserver(this)
                    // A final result without data clears both fields, so the next getUserDatalayer
                    // call fetches again.
                    expirationDate = value.data?.expirationDate
                    currentUserDatalayer = value.data
                    AnalyticsHelper.setXitiXtId(value.data?.xitiId)
                    OneSignalHelper.subscribe(value.data?.oneSignalTags)
                }
            }
        })
        return userDatalayer
    }

    fun getUserDatalayer(): UserDatalayer? {
        // Returns the cache as it stands; a fetch started here fills it only once its observer
        // gets a final value, so a first call may return null.
        if (expirationDate == null || Date().after(expirationDate)) {
            getRemoteUserDatalayer()
        }
        return currentUserDatalayer
    }

    fun invalidateCacheAndRefresh() {
        expirationDate = null
        getRemoteUserDatalayer()
    }
}
