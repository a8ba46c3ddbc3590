/*
 * Resolves an entity deep link once its list request finishes: the first final resource detaches
 * the list source from the mediator. It then posts either an entity result built from the loaded
 * entity informations or the given external result.
 */
package com.e_i.presse.helpers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.e_i.presse.businessmodel.editorial.content.ContentEntityList
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.core.repository.ResourceBase

import kotlin.jvm.functions.Function1

private class NavigationHelperEntityLinkObserver(
    private val result: MediatorLiveData<DeepLinkResult<out Any?>>,
    private val listLiveData: LiveData<ResourceBase<ContentEntityList>>,
    private val externalResult: DeepLinkResult<String>,
    private val relativeUrl: String,
    private val label: String,
) : Function1<ResourceBase<ContentEntityList>?, Unit> {
    override fun invoke(resourceListLiveData: ResourceBase<ContentEntityList>?) {
        if (resourceListLiveData != null) {
            // Non-final resources are ignored, so nothing is posted until loading ends.
            if (resourceListLiveData.isFinal()) {
                // Removing the source stops later list emissions from reaching this observer, so
                // only one result is posted.
                result.removeSource(listLiveData)
                // A success without entity informations is treated like a failure and falls
                // through to the external result.
                if (resourceListLiveData.isSuccess && resourceListLiveData.data?.entityInformations != null
                ) {
                    resourceListLiveData.data?.entityInformations?.let {
                        result.postValue(

                            DeepLinkResult(
                                DeepLinkType.ENTITY,
                                Entity(relativeUrl, label, it.name, it.hasData())
                            )
                        )
                    }
                } else {
                    result.postValue(externalResult)
                }
            }
        }
    }
}
