/*
 * Shows the obituaries and funerals pages as tabs and passes the edition URL base to their
 * adapter. When a page asks for the other one, it switches tabs. It also shows a highlight text
 * until the user dismisses it, and saves that choice in the user actions repository so the text
 * stays hidden on later visits. A tab change or a tap on the text dismisses it, and the back
 * button is forwarded to the listener.
 */
package com.e_i.presse.view.libramemoria

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.UserActions
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.UserActionsRepository
import com.e_i.presse.view.TabLayoutFragmentBase
import com.e_i.presse.view.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout

class LibraMemoriaTabFragment : TabLayoutFragmentBase(),
    LibraMemoriaViewPagerAdapter.Listener,
    View.OnClickListener {

    // region PROPERTIES
    var editionRelativeUrlBase: String? = null

    private var highLightText: TextView? = null

    private val userActionsRepository: UserActionsRepository =
        BaseApplication.getApplication().userActionsRepository
    /**
     * Read once when the fragment is constructed and may be null. onCreateView fills it in again,
     * including after onDestroyView has cleared it.
     */
    private var userActions: UserActions? = userActionsRepository.userActionsValue
    // endregion PROPERTIES


    // region LIFECYCLE
    override fun getViewPagerAdapter(): ViewPagerAdapter =
        LibraMemoriaViewPagerAdapter(editionRelativeUrlBase, this, childFragmentManager)

    override fun getFragmentLayout() = R.layout.fragment_tablayout_with_back_layout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        view?.findViewById<ImageView>(R.id.back_button)?.setOnClickListener(this)

        // Falls back to a fresh UserActions when the repository has none, so hideTooltip finds a
        // value while the view exists.
        if (userActions == null)
            userActions =
                userActionsRepository.userActionsValue ?: UserActions()

        highLightText = view?.findViewById(R.id.highlight_text)
        highLightText?.text = getString(R.string.libra_memoria_highlight_text)
        highLightText?.setOnClickListener(this)
        highLightText?.visibility =
            if (userActions?.hasUserDismissedLibraMemoriaTooltip == true) View.GONE else View.VISIBLE

        return view
    }

    override fun onDestroyView() {
        userActions = null
        highLightText = null
        super.onDestroyView()
    }
    // endregion LIFECYCLE


    // region PUBLIC METHODS
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back_button -> listener?.userHasClickedOnBackButton()
            R.id.highlight_text -> hideTooltip()
        }
    }

    override fun shouldHideBottomNavigationBar(): Boolean = true

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // responds to a tap on the tab (changing selected tab)
        when (tab?.position) {
            // Position 0 is obituaries and 1 is funerals, matching the adapter's order. Each tag
            // names the page being opened.
            0 -> AnalyticsHelper.External.tagOpenLibraObituariesFromFunerals()
            1 -> AnalyticsHelper.External.tagOpenLibraFuneralsFromObituaries()
        }

        // Any tab change counts as dismissing the highlight text.
        hideTooltip()

        super.onTabSelected(tab)
    }
    // endregion PUBLIC METHODS


    // region LIBRAMEMORIA LISTENER OVERRIDES
    override fun userHasClickedOnGoToFunerals() {
        // Index 1 is the funerals page in LibraMemoriaViewPagerAdapter.
        setPosition(1)
    }

    override fun userHasClickedOnGoToObituaries() {
        setPosition(0)
    }
    // endregion LIBRAMEMORIA LISTENER OVERRIDES


    // region PRIVATE METHODS
    private fun hideTooltip() {
        highLightText?.visibility = View.GONE
        // The repository is written only when the flag goes from false to true; later calls just
        // hide the text.
        if (!userActions!!.hasUserDismissedLibraMemoriaTooltip) {
            userActions?.userHasDismissedLibraMemoriaTooltip()
            userActionsRepository.setUserActions(userActions)
        }
    }
    // endregion PRIVATE METHODS
}
