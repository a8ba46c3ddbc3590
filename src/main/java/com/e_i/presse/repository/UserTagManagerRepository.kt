/*
 * Exposes the user datalayer by starting its webservice on the shared executors, with no caching
 * or storage.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.user.usertagmanager.UserTagManagerWebservice

class UserTagManagerRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    /**
     * Starts a new webservice call on each invocation.
     */
    fun getUserDatalayer(): LiveData<ResourceBase<UserDatalayer>>{
        return startWebService(UserTagManagerWebservice())
    }
}
