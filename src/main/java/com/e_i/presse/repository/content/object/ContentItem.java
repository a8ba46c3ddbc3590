/*
 * List entry for one piece of content. It equals another ContentItem whose content is equal, and
 * it can be marked as the first entry of a page.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;

public class ContentItem extends ItemBase {
    public final ContentLight content;
    private int pageNumber;
    private boolean isFirstOfPage = false;

    public ContentItem(ContentLight content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContentItem) {
            return content.equals(((ContentItem) obj).content);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Stores the page number and sets the flag. Nothing resets the flag, and getPageNumber returns
     * 0 until this has been called.
     */
    public void setIsFirstOfPage(int pageNumber) {
        this.pageNumber = pageNumber;
        this.isFirstOfPage = true;
    }


    public boolean getIsFirstOfPage() {
        return isFirstOfPage;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
