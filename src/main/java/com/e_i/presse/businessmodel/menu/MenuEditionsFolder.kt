/*
 * Menu folder holding editions: at construction each edition records this folder's title as its
 * parent folder, and a parent block name given to the folder is copied to the folder and every
 * edition.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuEditionsFolder(
    key: String,
    title: String,
    startDate: Date?,
    endDate: Date?,
    val editions: List<MenuEdition>
) : MenuBase(key, title, startDate, endDate) {

    init {
        editions.forEach {
            it.tagInformation.parentFolderName = this.title
        }
    }

    override fun setTagInformationParentBlockName(blockName: String?) {
        this.tagInformation.parentBlockName = blockName
        editions.forEach {
            it.tagInformation.parentBlockName = blockName
        }
    }

    /**
     * A parent folder name passed in here is ignored.
     */
    override fun setTagInformationParentFolderName(folderName: String?) {
    }

    companion object {
        const val serialVersionUID = -4595911251262047065L
    }
}
