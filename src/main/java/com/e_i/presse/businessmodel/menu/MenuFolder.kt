/*
 * Menu folder of sub-menus with a display type; at construction each sub-menu records this title
 * as its parent folder, and a parent block name given to the folder is passed down through each
 * sub-menu's own setter, so nested folders forward it further.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuFolder(
    key: String, title: String, startDate: Date?, endDate: Date?,
    val subMenus: List<MenuBase>, val displayType: FolderDisplayType
) : MenuBase(key, title, startDate, endDate) {

    init {
        subMenus.forEach {
            it.tagInformation.parentFolderName = this.title
        }
    }


    /**
     * Equality compares sub-menus pairwise in order and ignores key, title and display type; for
     * example, two folders holding the same two sub-menus in swapped order are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MenuFolder) {
            if (subMenus.size != other.subMenus.size) return false
            for (i in 0 until subMenus.size) {
                if (subMenus[i] != other.subMenus[i]) return false
            }
            return true
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return subMenus.hashCode()
    }

    override fun setTagInformationParentBlockName(blockName: String?) {
        this.tagInformation.parentBlockName = blockName
        subMenus.forEach {
            it.setTagInformationParentBlockName(blockName)
        }

    }

    /**
     * A parent folder name passed in here is ignored.
     */
    override fun setTagInformationParentFolderName(folderName: String?) {

    }

    companion object {
        const val serialVersionUID = -3992788320487167707L
    }
}
