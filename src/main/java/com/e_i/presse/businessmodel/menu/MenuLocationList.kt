/*
 * Menu entry for the commune list, always titled "Nos communes"; it sets no tag URL and keeps the
 * base equality.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuLocationList(
        key: String,
        startDate: Date?,
        endDate: Date?
) : MenuBase(key, "Nos communes", startDate, endDate) {

    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    companion object {
        const val serialVersionUID: Long = 5849053230719046330
    }
}
