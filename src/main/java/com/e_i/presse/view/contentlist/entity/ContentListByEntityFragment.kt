package com.e_i.presse.view.contentlist.entity

import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList

import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.contentlist.ContentListFragmentBase

abstract class ContentListByEntityFragment: ContentListFragmentBase<ContentListByEntityFragmentViewModel>()
{
    /**
     * Read only when the view model is first created, so it must be set before createViewModel
     * runs.
     */
    var entity: Entity? = null


    override fun addPagedListCallback(pagedList: PagedList<ItemBase>)
    {
        // We don't add any PagedList Callback to this fragment
    }


    override fun checkIfUserShouldBeSentBack()
    {
        // If the entity is missing or has no label, go back to what comes before this screen
        if (viewModel.entity?.label.isNullOrEmpty())
            listener?.userHasClickedOnBackButton()
    }


    override fun createViewModel(): ContentListByEntityFragmentViewModel
    {
        return BaseApplication.getApplication().let {
            // ViewModelProvider returns an existing view model for this fragment if there is one,
            // so the factory and this entity are used only on first creation.
            ContentListByEntityFragmentViewModel.Factory(it, entity).let { factory ->
                ViewModelProvider(this, factory).get(ContentListByEntityFragmentViewModel::class.java)
            }
        }
    }


    override fun tagContentOpening(content: ContentLight)
    {
        // Nothing to tag here
    }


    override fun userHasClickedOnLink(url: String?)
    {
        listener?.userHasClickedOnLink(url)
    }
}
