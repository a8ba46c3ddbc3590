/*
 * Menu entry listing content for one required keyword, which also becomes the tag URL; two entries
 * are equal when their keywords match, whatever their key, title or dates.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuListContent(
    key: String,
    title: String,
    startDate: Date?,
    endDate: Date?,
    val keyword: String
) : MenuBase(key, title, startDate, endDate) {
    
    init {
        tagInformation.url = keyword
    }

    override fun equals(other: Any?): Boolean {
        if (other is MenuListContent) {
            return this.keyword == other.keyword
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Consistent with equals, which looks only at the keyword.
        return keyword.hashCode()
    }

    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        // Writes straight into the tag information and changes nothing else.
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    companion object {
        const val serialVersionUID: Long = -6970546628142666303
    }
}
