/*
 * Menu entry for the latest content, chosen by a content type filter and an optional keyword; the
 * keyword also becomes the tag URL, and equality and hashing use only the filter and keyword.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuLastContent(
        key: String,
        title: String,
        startDate: Date?,
        endDate: Date?,
        val filter: ContentTypeFilter,
        val keyword: String?
) : MenuBase(key, title, startDate, endDate) {

    init {
        // This is null when no keyword is given.
        tagInformation.url = keyword
    }

    override fun equals(other: Any?): Boolean {
        // Key, title and dates are not compared.
        if (other is MenuLastContent) return filter == other.filter && keyword == other.keyword

        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = filter.hashCode()
        // A null keyword adds 0, so with filter hash h the result is 31*h.
        result = 31 * result + (keyword?.hashCode() ?: 0)
        return result
    }

    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    companion object {
        const val serialVersionUID: Long = 6588884876324762003
    }
}
