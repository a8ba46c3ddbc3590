/*
 * Shows the burger menu as a RecyclerView list fed by BurgerMenuFragmentViewModel, and turns taps
 * from the adapter, the toolbar title and the settings zone into analytics tags plus calls on the
 * host Listener. The view model is created in onViewCreated, and its menu LiveData feeds the
 * adapter. Taps by position are resolved against the view model's current menu value, so those
 * indices must match what the adapter shows. Logout shows a loading overlay that the logout
 * observer hides once the result is final. Some callbacks check that viewModel is initialized
 * first; others use it directly and so need onViewCreated to have run.
 */
package com.e_i.presse.view.menu

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.extensions._indexExists
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuEditionItem
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuItem

class BurgerMenuFragment :
    FragmentBase<BurgerMenuFragment.Listener>(),
    BurgerMenuAdapter.Listener,
    OnClickListener
{
    companion object {
        /**
         * Origin passed to userHasClickedOnSubscription when the user is not essential.
         */
        private const val MENU_URL = "/menu"
    }

    // Callbacks the host implements; most calls here are forwarded after an analytics tag.
    interface Listener: FragmentBaseListener {
        fun userHasClickedOnChangeOffer()
        fun userHasClickedOnConnexion()
        fun userHasClickedOnHighlightedFormat(format: FormatType)
        fun userHasClickedOnMenu(menu: MenuBase)
        fun userHasClickedOnProfile()
        fun userHasClickedOnSearchButton()
        fun userHasClickedOnSettings()
        fun userHasClickedOnSubscription(origin: String)
    }

    private lateinit var loadingView: View
    private lateinit var toolbar: TextView
    private lateinit var settingsZone: View
    private lateinit var recyclerView: RecyclerView

    // Built with the fragment as its listener when the fragment is constructed, so one adapter
    // serves every view the fragment creates and is attached again in onCreateView.
    private val adapter = BurgerMenuAdapter(
        this
    )

    private lateinit var viewModel: BurgerMenuFragmentViewModel

    // Guarded because callers can run before onCreateView has assigned recyclerView.
    private fun scrollToTop() {
        if (::recyclerView.isInitialized) {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    // Matches against the toolbar and settingsZone ids, both lateinit, so this needs onCreateView
    // to have run; a null view returns without effect.
    override fun onClick(v: View?) {
        val id = v?.id ?: return
        when (id) {
            toolbar.id -> {
                scrollToTop()
            }
            settingsZone.id -> {
                AnalyticsHelper.Menu.tagMenuSettings()
                listener?.userHasClickedOnSettings()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Lets the adapter react to the new configuration without recreating the list.
        adapter.onConfigurationChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! throws if the base class returns no view; the layout must contain the four ids
        // looked up below.
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)!!

        loadingView = fragmentView.findViewById(R.id.loading_view)

        toolbar = fragmentView.findViewById(R.id.toolbar_title)
        toolbar.setOnClickListener(this)

        settingsZone = fragmentView.findViewById(R.id.settings_zone)
        settingsZone.setOnClickListener(this)

        recyclerView = fragmentView.findViewById(R.id.burger_menu_recyclerview)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        return fragmentView
    }

    override fun onDestroyView() {
        // Clears the listeners before the view hierarchy is torn down, so the views no longer
        // reference the fragment.
        toolbar.setOnClickListener(null)
        settingsZone.setOnClickListener(null)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Check capabilities.
        if (::viewModel.isInitialized) {
            viewModel.refreshUserCapabilities()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val application = BaseApplication.getApplication()
        val factory = BurgerMenuFragmentViewModel.Factory(application)
        // Scoped to this fragment, so the same view model instance comes back across view
        // recreation.
        viewModel = ViewModelProvider(this, factory)[BurgerMenuFragmentViewModel::class.java]

        // Observed with viewLifecycleOwner so each new view registers fresh observers; a null list
        // is ignored and the adapter keeps its current items.
        viewModel.menu.observe(viewLifecycleOwner) { list ->
            list?.let {
                adapter.submitList(it)
            }
        }

        // Non-final logout results leave the overlay visible; only a final one hides it.
        viewModel.logout.observe(viewLifecycleOwner) { result ->
            if (result?.isFinal() == true) {
                loadingView.visibility = View.GONE
            }
        }

        // Requested after both observers are registered, so the loaded menu reaches the adapter.
        viewModel.refreshMenu()

        AnalyticsHelper.tagMenuScreen()
    }

    // **********************************************************************************************
    // In app navigation
    // **********************************************************************************************

    override fun userHasClickedOnAccount() {
        AnalyticsHelper.Menu.tagMenuProfile()
        listener?.userHasClickedOnProfile()
    }

    override fun userHasClickedOnConditions(menuTitle: String) {

        AnalyticsHelper.Menu.tagMenuLegalInformations()

        val targetUrl = ApplicationData.getTermsAndConditionsUrl()

        // The external menu gets an empty first argument and two nulls; only the title from the
        // adapter and the terms URL are filled in.
        listener?.userHasClickedOnMenu(
            MenuExternal(
                "",
                menuTitle,
                null,
                null,
                targetUrl
            )
        )
    }

    override fun userHasClickedOnConnexion() {
        AnalyticsHelper.Menu.tagMenuConnection()
        listener?.userHasClickedOnConnexion()
    }

    override fun userHasClickedOnDisconnectButton() {
        // The overlay stays visible until the logout observer sees a final result.
        loadingView.visibility = View.VISIBLE
        if (::viewModel.isInitialized) {
            AnalyticsHelper.Menu.tagMenuLogOut()
            viewModel.logoutUser()
        }
        scrollToTop()
    }

    override fun userHasClickedOnHighlightedFormat(format: FormatType) {
        viewModel.tagMenu(format)
        listener?.userHasClickedOnHighlightedFormat(format)
    }

    // Looks the item up in viewModel.menu.value, not in the adapter; when _indexExists rejects the
    // position, or the menu is null, the tap is ignored.
    override fun userHasClickedOnMenu(position: Int) {

        val menuStructure = viewModel.menu.value

        menuStructure?.let { menuList ->
            if (menuList._indexExists(position)) {

                val menuItem = menuList[position]

                // A MenuItem opens its menu, a MenuFolderFoldItem is handed to the view model to
                // fold or unfold, and any other item type does nothing.
                if (menuItem is MenuItem) {

                    viewModel.tagMenu(menuItem.menu)
                    listener?.userHasClickedOnMenu(menuItem.menu)
                }
                else if (menuItem is MenuFolderFoldItem) {
                    viewModel.userHasClickedOnMenuFolderFold(menuItem)
                }
            }
        }
    }

    override fun userHasClickedOnSearch() {
        AnalyticsHelper.Menu.tagMenuSearch()
        listener?.userHasClickedOnSearchButton()
    }

    // Two-level lookup: for example menuPosition 2 holding a MenuFolderMatrixItem and
    // subMenuPosition 0 selects the first of its subMenus; both indices go through _indexExists
    // first.
    override fun userHasClickedOnSubMenu(menuPosition: Int, subMenuPosition: Int) {

        val menuStructure = viewModel.menu.value

        menuStructure?.let { menuList ->
            if (menuList._indexExists(menuPosition)) {

                val menuItem = menuList[menuPosition]

                // Typed List<Any> because matrix and scroll folders hold sub menus while edition
                // folders hold editions; any other item type gives null and the tap is ignored.
                val subMenuList: List<Any>? = when(menuItem) {
                    is MenuFolderMatrixItem -> menuItem.subMenus
                    is MenuFolderScrollItem -> menuItem.subMenus
                    is MenuEditionsFolderItem -> menuItem.editions
                    else -> null
                }

                subMenuList?.let { list ->
                    if (list._indexExists(subMenuPosition)) {

                        val subMenuItem = list[subMenuPosition]

                        if (subMenuItem is MenuItem) {

                            viewModel.tagMenu(subMenuItem.menu)
                            listener?.userHasClickedOnMenu(subMenuItem.menu)
                        }
                        else if (subMenuItem is MenuEditionItem) {

                            viewModel.tagMenu(subMenuItem.menuEdition)
                            // Edition entries are converted with convertToMenuListContent because
                            // the listener only takes a MenuBase.
                            listener?.userHasClickedOnMenu(subMenuItem.menuEdition.convertToMenuListContent())
                        }
                    }
                }
            }
        }
    }

    override fun userHasClickedOnSubscription() {
        AnalyticsHelper.Menu.tagMenuSubscribe()
        // Essential users are sent to change their offer; if the view model is not initialized
        // yet, the plain subscription path with MENU_URL is used instead.
        if (::viewModel.isInitialized && viewModel.isEssential()) {
            listener?.userHasClickedOnChangeOffer()
        }
        else {
            listener?.userHasClickedOnSubscription(MENU_URL)
        }
    }

    override fun userHasSelectedEdition(code: String) {
        if (::viewModel.isInitialized) {
            viewModel.userHasSelectedEditionCode(code)
        }
    }

    // **********************************************************************************************
    // Fragment
    // **********************************************************************************************

    override fun getFragmentLayout(): Int {
        // Layout that onCreateView searches for loading_view, toolbar_title, settings_zone and
        // burger_menu_recyclerview.
        return R.layout.fragment_burger_menu_layout
    }
}
