package com.e_i.presse.view.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.User
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.businessmodel.menu.BlockDisplayType
import com.e_i.presse.businessmodel.menu.FolderDisplayType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.businessmodel.menu.MenuEdition
import com.e_i.presse.businessmodel.menu.MenuEditionsFolder
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.businessmodel.menu.MenuFolder
import com.e_i.presse.businessmodel.menu.MenuHighlightedFormats
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.extensions._isInRange
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.MenuRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuBlockSeparatorItem
import com.e_i.presse.view.menu.viewitem.MenuBlockTitleItem
import com.e_i.presse.view.menu.viewitem.MenuDisplayLevel
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuEditionItem
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuFooterItem
import com.e_i.presse.view.menu.viewitem.MenuHeaderItem
import com.e_i.presse.view.menu.viewitem.MenuHighlightedFormatsItem
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import java.util.Date

/**
 * The ViewModel associated with the BurgerMenuFragment view
 *
 * @property menuRepository The menu repository to use in the ViewModel
 * @property userRepository The user repository to use in the ViewModel
 * @property screenLayoutRepository The screen layout repository to use in the ViewModel
 */
class BurgerMenuFragmentViewModel private constructor(
    private val menuRepository: MenuRepository,
    private val userRepository: UserRepository,
    private val screenLayoutRepository: ScreenLayoutRepository,
    private val userCapabilitiesHelper: UserCapabilitiesHelper
) :
    ViewModel() {

    /**
     * The current user live data
     */
    private var currentUser: LiveData<User?>

    /**
     * Sources attached to a MediatorLiveData are observed only while it has active observers. No
     * refresh runs while the fragment is not observing menu.
     */
    private var menuLiveData = MediatorLiveData<List<MenuItemBase>>()

    private var logoutLiveData = MediatorLiveData<ResourceBase<String>>()

    /**
     * Null until the storage state emits. Until then every folder is treated as folded.
     */
    private var folderFoldedState: MutableMap<String, Boolean>? = null

    private var highLightedMenu: MenuHighlightedFormats? = null

    private var frontPages: List<FrontPageLayout>? = null
    private var selectedFrontPage: FrontPageLayout? = null

    private var isRefreshing: Boolean = false
    /**
     * Time of the last successful final menu response, kept only in memory.
     */
    private var lastRefresh: Date? = null

    /**
     * Used in the header until capabilities emit a value.
     */
    private var shouldPromoteInAppButton: Boolean = true

    init {
        // Initialize the current user
        this.currentUser = this.userRepository.getCurrentUser()

        // Add the current user source to the entity to refresh the menu ( and reprocess the items ) when the user changes its information
        this.menuLiveData.addSource(this.currentUser) {
            // The capability check runs before the rebuild on each user emission.
            this.userCapabilitiesHelper.checkIfUserCapabilitiesShouldBeRefresh()
            this.handleMenuRefresh()
        }

        this.menuLiveData.addSource(userCapabilitiesHelper.shouldPromoteInAppButton()) {
            // Null emissions are ignored, keeping the previous value. The default is true.
            if(it != null) {
                shouldPromoteInAppButton = it
                this.handleMenuRefresh()
            }
        }

        // Added the menu folder folded state source to the entity to refresh the menu when the state of a folder changes
        this.menuLiveData.addSource(this.menuRepository.getMainMenuStorageState()) {
            this.folderFoldedState = it
            this.handleMenuRefresh()
        }

        // Added the FrontPages to the menuLiveData
        this.menuLiveData.addSource(
            this.screenLayoutRepository.getFrontPages(SessionData.isUserAuthenticated())
        )
        {
            // A failed or empty result keeps the previous front pages. This source does not
            // trigger a menu rebuild. Until it succeeds, userHasSelectedEditionCode returns early.
            if (it.isSuccess && !it.data.isNullOrEmpty())
                this.frontPages = it.data
        }

        // Added the SelectedFrontPage to the menuLiveData
        this.menuLiveData.addSource(this.screenLayoutRepository.getSelectedFrontPage()) {
            this.selectedFrontPage = it
            this.handleMenuRefresh()
        }
    }


    /**
     * Returns true (folded, per the FOLD branch) when no state is stored yet, when the key is
     * absent, or when its stored value is null.
     */
    private fun checkIfFolderIsFoldedOrUnFolded(folder: MenuFolder): Boolean {
        // Check if the folderFoldedState contains the provided folder
        if (this.folderFoldedState != null) {
            if (this.folderFoldedState!!.containsKey(folder.key)) {
                // Return the folder state when it is set
                this.folderFoldedState!![folder.key]?.let { return it }
            }
        }

        // Otherwise return true as default value
        return true
    }

    /**
     * Every type other than ALT falls back to REGULAR.
     */
    private fun convertToMenuDisplayType(displayType: BlockDisplayType): MenuDisplayType {
        return when (displayType) {
            BlockDisplayType.ALT -> MenuDisplayType.ALT
            else -> MenuDisplayType.REGULAR
        }
    }

    /**
     * Returns an empty list when the menu is not active, so it adds nothing to the block.
     */
    private fun convertToViewItems(menu: MenuBase, displayType: MenuDisplayType) : List<MenuItemBase> {

        val returnList = mutableListOf<MenuItemBase>()

        when {
            this.checkIfMenuIsActive(menu) -> {
                when (menu) {
                    is MenuFolder -> {
                        // If we need to show a folder we need to apply the authorization filters to all sub-menu item
                        val filteredSubMenus = mutableListOf<MenuItem>()
                        // Keeps the server order and drops inactive entries and entries not
                        // allowed in a folder.
                        menu.subMenus.forEach {
                            // Folders, edition folders and highlighted formats are skipped inside a folder ( third level of folder is not managed )
                            if(this.checkIfMenuIsAuthorizedInFolder(it) && this.checkIfMenuIsActive(it)) {
                                filteredSubMenus.add(
                                    MenuItem(
                                        it,
                                        displayType,
                                        MenuDisplayLevel.SECOND
                                    )
                                )
                            }
                        }

                        // Depending on the folder display type add the according item ( FOLD, SCROLL, MATRIX )
                        when (menu.displayType) {
                            FolderDisplayType.FOLD -> {
                                // Based on the fold or unfold state of the folder add the according sub-items ( only when the folder is not fold the sub-items get added to the menu )
                                val isFoldedOrUnfolded = this.checkIfFolderIsFoldedOrUnFolded(menu)

                                // Add the MenuFolderFoldItem to the list
                                returnList.add(MenuFolderFoldItem(menu, displayType, isFoldedOrUnfolded))

                                // Sub-items appear only for an unfolded folder; a folded one shows
                                // just its header item.
                                if (!isFoldedOrUnfolded) returnList.addAll(filteredSubMenus)
                            }
                            FolderDisplayType.MATRIX -> {
                                // Add the MenuFolderMatrixItem to the list
                                returnList.add(
                                    MenuFolderMatrixItem(
                                        menu.title,
                                        filteredSubMenus,
                                        displayType
                                    )
                                )
                            }
                            else -> {
                                // Covers SCROLL and any other folder display type.
                                returnList.add(
                                    MenuFolderScrollItem(
                                        menu.title,
                                        filteredSubMenus,
                                        displayType
                                    )
                                )
                            }
                        }
                    }

                    is MenuEditionsFolder -> {
                        // Collect the edition items, keeping a reference to the selected one
                        val filteredEditions = mutableListOf<MenuEditionItem>()
                        // Stays null when no edition matches the selected front page, leaving the
                        // order unchanged.
                        var currentEdition: MenuEditionItem? = null
                        menu.editions.forEach { menuEdition ->
                            val isSelected = this.selectedFrontPage != null && this.selectedFrontPage?.editionCode == menuEdition.code
                            val menuEditionItem = MenuEditionItem(
                                menuEdition.title,
                                menuEdition.subTitle,
                                menuEdition.code,
                                menuEdition.image,
                                isSelected,
                                menuEdition
                            )
                            filteredEditions.add(menuEditionItem)
                            if (isSelected)
                                currentEdition = menuEditionItem
                        }

                        // This will move the selected item to the top of the list
                        if (currentEdition!= null) {
                            // Moves the selected edition to index 0 and keeps the others in order.
                            // For example [A, B, C] with B selected becomes [B, A, C]. If several
                            // editions share the code, all are marked selected, but only the last
                            // one is moved.
                            filteredEditions.remove(currentEdition)
                            filteredEditions.add(0, currentEdition!!)
                        }

                        //Finally we add the item to our return list
                        returnList.add(
                            MenuEditionsFolderItem(
                                menu.title,
                                filteredEditions,
                                displayType
                            )
                        )

                    }

                    is MenuHighlightedFormats -> {
                        // Add the MenuHighlightedItem to the list
                        returnList.add(MenuHighlightedFormatsItem(displayType))
                    }

                    else -> {
                        // simple menu item, no sub-list, add them directly to the list
                        returnList.add(MenuItem(menu, displayType, MenuDisplayLevel.FIRST))
                    }
                }
            }
        }
        return returnList
    }

    private fun handleMenuRefresh() {
        this.isRefreshing = true

        // The menu depends on the front page selected at the moment of the call. A later selection
        // change triggers a new call through the init source.
        val menuRequest = this.menuRepository.getMainMenu(this.screenLayoutRepository.getSelectedFrontPageValue())

        // Each call attaches a fresh request as a source, and it is detached only on its final
        // notification. Every notification before that (for example a cached result, then a
        // network one) rebuilds the whole list again. Sources in init call this method directly,
        // skipping the isRefreshing check, so two requests can be attached at once.
        this.menuLiveData.addSource(menuRequest)
        { response ->
            if (response != null) {
                // If it's the last notification about the request then remove the menuRequest live data
                if (response.isFinal()) {
                    // After this, the request's later emissions no longer reach the menu.
                    this.menuLiveData.removeSource(menuRequest)

                    // if the request was successful, save the evaluation date as "lastRefresh"
                    if (response.isSuccess)
                        // Only a final, successful response sets the timestamp. After a failure
                        // lastRefresh is left as it was, so the next refreshMenu call tries again.
                        this.lastRefresh = Date()
                }

                // Create a new list (with header and footer item) to hold the menu item to show
                val viewItems = mutableListOf<MenuItemBase>()

                // Add the header
                viewItems.add(
                    MenuHeaderItem(this.currentUser.value,
                        ApplicationData.isPurchaseFeatureActivated() && shouldPromoteInAppButton
                    )
                )

                // Now process the response to add the item to the list
                if (response.data != null) {
                    // First level of iteration over the blocks
                    for (block in response.data!!) {
                        // Blocks with null or empty menus get no separator and no title.
                        if (block.menus != null && !block.menus!!.isEmpty()) {
                            val itemDisplayType =
                                this@BurgerMenuFragmentViewModel.convertToMenuDisplayType(displayType = block.displayType)

                            // Add a separator before each block
                            viewItems.add(MenuBlockSeparatorItem(itemDisplayType))

                            // Add the block title when present
                            if(!block.title.isNullOrBlank()) {
                                viewItems.add(MenuBlockTitleItem(block.title, itemDisplayType))
                            }

                            // Secondary list will contain all viewItems corresponding to this block
                            val blockViewItems = mutableListOf<MenuItemBase>()

                            // Second level of iteration over the menus
                            for (menu in block.menus!!) {
                                blockViewItems.addAll(
                                    this@BurgerMenuFragmentViewModel.convertToViewItems(menu, itemDisplayType)
                                )

                                // keep reference to the HighlightedFormats menu ( quick workaround to get it if present in menu )
                                // It is used to track any click by it's parent name
                                if(menu is MenuHighlightedFormats)
                                    // The last highlighted-formats menu in the response wins. This
                                    // field is never cleared, so it keeps an earlier value when a
                                    // new response has none.
                                    this.highLightedMenu = menu

                            }

                            //Apply firstOfBlock to the first elmt of blockViewItems
                            blockViewItems.firstOrNull()?.isFirstOfBlock = true

                            // The first item of the block is flagged before insertion. A block
                            // whose menus are all inactive adds only its separator and title.
                            viewItems.addAll(blockViewItems)
                        }
                    }
                }

                // Add the footer
                viewItems.add(MenuFooterItem(this.currentUser.value))

                // postValue may be called off the main thread. Posts made before dispatch are
                // merged, so only the latest list is delivered.
                this@BurgerMenuFragmentViewModel.menuLiveData.postValue(viewItems)
                // The flag is cleared only on the final notification. If a request never sends
                // one, refreshMenu stays blocked.
                if(response.isFinal())
                    this.isRefreshing = false
            }
        }
    }

    /**
     * Call the method responsible for the logout request
     */
    public fun logoutUser() {
        val logoutRequest = this.userRepository.logoutUser()

        this.logoutLiveData.addSource(logoutRequest)
        {
            if (it != null) {
                // If it's the last notification about the request then remove the logoutRequest live data
                if (it.isFinal())
                    // Detaching on the final notification stops later emissions from being
                    // forwarded.
                    this.logoutLiveData.removeSource(logoutRequest)

                // Every notification is forwarded, including intermediate ones, so observers must
                // check isFinal or the status themselves.
                this.logoutLiveData.postValue(it)
            }
        }

    }

    /**
     * Call the method responsible for the menu refresh
     */
    public fun refreshMenu() {
        // Call the refresh menu method only if the menu is not currently refreshing
        if(!this.isRefreshing) {
            // Only refresh menu if last refresh ( in memory ) is empty or if it was last fetched a long time ago ( here 10 min for example )
            if(this.lastRefresh == null || Date().after(this.lastRefresh!!._addMinutes(CACHE_MINUTES))) {
                // With CACHE_MINUTES = 10, a successful load at 12:00 blocks calls until strictly
                // after 12:10. The first call, while lastRefresh is null, always goes through.
                this.handleMenuRefresh()
            }
        }
    }

    /**
     * Types not listed here are ignored and not tagged.
     */
    public fun tagMenu(menu: Any) {
        when (menu) {
            is MenuListContent -> {
                AnalyticsHelper.Menu.tagMenuListContent(
                    menu.tagInformation.name,
                    menu.tagInformation.url,
                    menu.tagInformation.parentBlockName,
                    menu.tagInformation.parentFolderName
                )
            }
            is MenuLastContent -> {
                AnalyticsHelper.Menu.tagMenuLastContent(
                    menu.tagInformation.name,
                    menu.tagInformation.url,
                    menu.tagInformation.parentBlockName,
                    menu.tagInformation.parentFolderName
                )
            }
            is MenuListByBlock -> {
                AnalyticsHelper.Menu.tagMenuListByBlock(
                    menu.tagInformation.name,
                    menu.tagInformation.url,
                    menu.tagInformation.parentBlockName,
                    menu.tagInformation.parentFolderName
                )
            }
            is MenuExternal -> {
                AnalyticsHelper.Menu.tagMenuExternal(
                    menu.tagInformation.name,
                    menu.tagInformation.url,
                    menu.tagInformation.parentBlockName,
                    menu.tagInformation.parentFolderName
                )
            }
            is MenuEdition -> {
                AnalyticsHelper.Menu.tagMenuEdition(
                    menu.tagInformation.name,
                    menu.tagInformation.url,
                    menu.tagInformation.parentBlockName,
                    menu.tagInformation.parentFolderName
                )
            }
        }
    }

    public fun userHasClickedOnMenuFolderFold(menu: MenuFolderFoldItem) {
        // Change the folder state ( fold to unfold or unfold to fold )
        this.menuRepository.changeFolderState(menu.key)

        // folded is the state before the click, so a folded folder is tagged as an unfold.
        if (menu.folded) {
            AnalyticsHelper.Menu.tagMenuFolderUnfold(
                menu.tagInformation.parentBlockName,
                menu.title
            )
        } else {
            AnalyticsHelper.Menu.tagMenuFolderFold(menu.tagInformation.parentBlockName, menu.title)
        }
    }

    public fun userHasSelectedEditionCode(code: String) {
        // Ignored until front pages have loaded, or when the code is blank.
        if (this.frontPages == null || code.isBlank())
            return

        // Picking the selected edition again deselects it by switching to the default front page.
        // If no default exists, nothing changes, but the deselection is still tagged.
        if (this.selectedFrontPage?.editionCode == code) {
            //The edition is already selected, so we go back to the default frontPage
            for (it in this.frontPages!!) {
                if (it.isDefaultFrontPage) {
                    screenLayoutRepository.setSelectedFrontPage(it)
                    break
                }
            }
            AnalyticsHelper.Menu.tagMenuEditionDeselection(code)
        } else {
            //We select the frontPage matching the edition code
            for (it in this.frontPages!!) {
                // An unknown code selects nothing, but the selection is still tagged.
                if (it.editionCode == code) {
                    screenLayoutRepository.setSelectedFrontPage(it)
                    break
                }
            }
            AnalyticsHelper.Menu.tagMenuEditionSelection(code)
        }
    }

    fun tagMenu(highLightedFormat: FormatType) {
        // Nothing is tagged until a menu response containing highlighted formats has been
        // processed.
        this.highLightedMenu?.let {
            when(highLightedFormat) {
                FormatType.VIDEO ->
                    AnalyticsHelper.Menu.tagMenuHighlighted(
                        BaseApplication.getApplication().applicationContext.getString(R.string.media_label_video),
                        ApplicationData.formatVideoKeywordRelativeUrl,
                        it.tagInformation.parentBlockName,
                        it.title
                    )
                FormatType.PODCAST ->
                    AnalyticsHelper.Menu.tagMenuHighlighted(
                        BaseApplication.getApplication().applicationContext.getString(R.string.media_label_podcast),
                        ApplicationData.formatPodcastKeywordRelativeUrl,
                        it.tagInformation.parentBlockName,
                        it.title
                    )
                FormatType.GALLERY ->
                    AnalyticsHelper.Menu.tagMenuHighlighted(
                        BaseApplication.getApplication().applicationContext.getString(R.string.media_label_gallery),
                        ApplicationData.formatImageKeywordRelativeUrl,
                        it.tagInformation.parentBlockName,
                        it.title
                    )
                FormatType.DESINFOX ->
                    AnalyticsHelper.Menu.tagMenuHighlighted(
                        BaseApplication.getApplication().applicationContext.getString(R.string.media_label_desinfox),
                        ApplicationData.formatDesinfoxKeywordRelativeUrl,
                        it.tagInformation.parentBlockName,
                        it.title
                    )
                FormatType.LONG_FORMAT ->
                    AnalyticsHelper.Menu.tagMenuHighlighted(
                        BaseApplication.getApplication().applicationContext.getString(R.string.media_label_longformat),
                        ApplicationData.formatLongFormatKeywordRelativeUrl,
                        it.tagInformation.parentBlockName,
                        it.title
                    )
                else -> {
                    // nothing to do in this case
                }
            }
        }
    }

    /**
     * Check if the menu is active based on the start and end date
     */
    private fun checkIfMenuIsActive(menu: MenuBase): Boolean {
        // Activity is checked against the time the list is built. A menu that expires later stays
        // visible until the next rebuild.
        return Date()._isInRange(menu.startDate, menu.endDate)
    }

    /**
     * Check if the provided menu is able to be shown into a folder
     */
    private fun checkIfMenuIsAuthorizedInFolder(menu: MenuBase): Boolean {
        // Nested folders, edition folders and highlighted formats are refused, so folders go at
        // most two levels deep.
        return when (menu) {
            is MenuFolder, is MenuEditionsFolder, is MenuHighlightedFormats -> false
            else -> {
                true
            }
        }
    }

    public val logout : LiveData<ResourceBase<String>> get() {
        return this.logoutLiveData
    }

    public val menu : LiveData<List<MenuItemBase>> get() {
        return this.menuLiveData
    }

    public fun isEssential() : Boolean {
        return this.userCapabilitiesHelper.handleHasEssential()
    }

    public fun refreshUserCapabilities(){
        this.userCapabilitiesHelper.checkIfUserCapabilitiesShouldBeRefresh()
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(private var application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored; this factory always builds this ViewModel and casts it unchecked
         * to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {

            return BurgerMenuFragmentViewModel(
                

                application.getMenuRepository(),
                application.getUserRepository(),
                application.getScreenLayoutRepository(),
                application.getUserCapabilitiesHelper()

            ) as T
        }
    }

    companion object {
        /**
         * In minutes.
         */
        private const val CACHE_MINUTES: Int = 10
    }
}
