/*
 * Shows the entity content list in a layout that carries its own back button, and tells the base
 * class not to change the status bar. The button is looked up after the base inflates the view and
 * forwards clicks to the fragment listener. Its reference is dropped in onDestroyView before the
 * base tears down the view.
 */
package com.e_i.presse.view.contentlist.entity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.e_i.presse.R

class ContentListByEntityWithDataFragment: ContentListByEntityFragment()
{
    private var backButton: ImageView? = null


    override fun getFragmentLayout(): Int
    {
        return R.layout.fragment_content_list_by_entity_with_data
    }


    override fun shouldFragmentChangeStatusBarState(): Boolean
    {
        return false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            backButton = findViewById(R.id.entity_back_button)
            backButton?.run {
                setOnClickListener {
                    listener?.userHasClickedOnBackButton()
                }
            }
        }
    }


    override fun onDestroyView()
    {
        backButton = null
        super.onDestroyView()
    }
}
