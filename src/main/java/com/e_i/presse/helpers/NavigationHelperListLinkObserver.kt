/*
 * Resolves a list deep link once its list request finishes: the first final resource detaches the
 * list source from the mediator. It then posts a list result built from the title and relative
 * URL, or the given external result.
 */
package com.e_i.presse.helpers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.repository.content.ContentListDto

import kotlin.jvm.functions.Function1

private class NavigationHelperListLinkObserver(
    private val result: MediatorLiveData<DeepLinkResult<out Any?>>,
    private val listLiveData: LiveData<ResourceBase<ContentListDto>>,
    private val title: String,
    private val relativeUrl: String,
    private val externalResult: DeepLinkResult<String>,
) : Function1<ResourceBase<ContentListDto>?, Unit> {
    override fun invoke(resourceListLiveData: ResourceBase<ContentListDto>?) {
        if (resourceListLiveData != null) {
            // Loading states are skipped; only a final resource resolves the link.
            if (resourceListLiveData.isFinal) {
                result.removeSource(listLiveData)
                // The fetched data is only checked for presence; the posted list result is built
                // from title and relativeUrl alone.
                if (resourceListLiveData.isSuccess && resourceListLiveData.data != null) {
                    result.postValue(
                        DeepLinkResult(
                            DeepLinkType.LIST,
                            MenuListContent("", title, null, null, relativeUrl)
                        )
                    )
                } else {
                    result.postValue(externalResult)
                }
            }
        }
    }
}
