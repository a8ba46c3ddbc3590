/*
 * Exposes the in-app page information list by starting its web service and returning the result
 * LiveData, cast to the expected resource type.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.purchase.InAppPageInformationWebService

class InAppPageInformationRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    fun getInAppProductsInformation(): LiveData<ResourceBase<List<InAppPageInformation>>> {
        // Each call starts a new request; nothing is cached.
        return startWebService(InAppPageInformationWebService()) as LiveData<ResourceBase<List<InAppPageInformation>>>
    }
}
