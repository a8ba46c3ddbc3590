/*
 * Shows the entity content list with a toolbar and pull-to-refresh. An empty loaded list is passed
 * to the base as a ResourceNoData. Views are bound in onCreateView, and the toolbar label is set
 * from the entity name in onActivityCreated after the base has run. The view references and the
 * toolbar listener are cleared in onDestroyView. Toolbar callbacks send back clicks to the
 * fragment listener, and a tap on the toolbar scrolls the list to the top.
 */
package com.e_i.presse.view.contentlist.entity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.view.common.CustomToolbar

class ContentListByEntityWithoutDataFragment: ContentListByEntityFragment(), CustomToolbar.Listener
{
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var toolbar: CustomToolbar? = null


    override fun getFragmentLayout(): Int
    {
        return R.layout.fragment_content_list_by_entity_without_data
    }


    override fun handleLoading(resource: ResourceBase<*>?)
    {
        val adapterData = resource?.data

        // Example: a ContentLightList with totalSize 0 reaches the base as ResourceNoData. One
        // with totalSize 5, a null resource, or any other data type is passed on unchanged.
        if (adapterData is ContentLightList && adapterData.totalSize == 0)
        {
            // An empty list is handled as a resource without data
            super.handleLoading(ResourceNoData<Any>())
        }

        // Continue normally
        else
        {
            super.handleLoading(resource)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        toolbar?.run {
            // A null entity or a null name gives an empty label instead of skipping the call.
            val label = viewModel.entity?.name.orEmpty()
            setLabelText(label)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            swipeRefresh = findViewById(R.id.content_list_swiperefreshlayout)
            toolbar = findViewById(R.id.custom_toolbar)
            toolbar?.setListener(this@ContentListByEntityWithoutDataFragment)
        }
    }


    override fun onDestroyView()
    {
        swipeRefresh = null
        // Removing the listener stops the toolbar from calling back into this fragment after its
        // view is gone.
        toolbar?.setListener(null)
        toolbar = null
        super.onDestroyView()
    }


    override fun userHasClickedOnBackButton()
    {
        listener?.userHasClickedOnBackButton()
    }


    override fun userHasClickedOnRightButton()
    {
        // Nothing to do here
    }


    override fun userHasClickedOnToolbar()
    {
        // Does nothing if recyclerView is null, for example once the view has been destroyed.
        recyclerView?.smoothScrollToPosition(0)
    }
}
