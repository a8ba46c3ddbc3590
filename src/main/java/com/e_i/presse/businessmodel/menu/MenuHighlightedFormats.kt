/*
 * Menu entry with a fixed title, so only its key and dates vary; it records parent block and
 * folder names when given them, and only this module can construct it.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuHighlightedFormats internal constructor(key: String, startDate: Date?, endDate: Date?) :
    MenuBase(key, "Nos formats", startDate, endDate) {

    override fun setTagInformationParentBlockName(blockName: String?) {
        this.tagInformation.parentBlockName = blockName
    }

    override fun setTagInformationParentFolderName(folderName: String?){
        this.tagInformation.parentFolderName = folderName
    }

    companion object {
        const val serialVersionUID = 4232099388466116210L
    }
}
