/*
 * Menu entry pointing to an external url, which also becomes its tag url; only code in this module
 * can construct it.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuExternal internal constructor(
    key: String,
    title: String,
    startDate: Date?,
    endDate: Date?,
    val url: String
) : MenuBase(key, title, startDate, endDate) {

    init {
        this.tagInformation.url = this.url
    }

    override fun equals(other: Any?): Boolean {
        if (other is MenuExternal) {
            // Two entries are equal when both url and title match; hashCode uses the url alone, so
            // equal entries always share a hash.
            return url == other.url && title == other.title
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    /**
     * Unlike folders, this entry keeps the parent block and folder names it is given.
     */
    override fun setTagInformationParentBlockName(blockName: String?) {
        this.tagInformation.parentBlockName = blockName
    }

    override fun setTagInformationParentFolderName(folderName: String?) {
        this.tagInformation.parentFolderName = folderName
    }

    companion object {
        const val serialVersionUID = 6551575312804833199L
    }
}
