/*
 * Pairs a Keyword with a flag saying whether its section name is shown in the row. The flag can be
 * switched on after construction, when a later keyword with the same name turns up.
 */
package com.e_i.presse.view.citylist.keywordlist;

import com.e_i.presse.businessmodel.editorial.Keyword;

public class KeywordWithSection {
    private Keyword keyword;
    private boolean shouldSectionNameBeDisplayed;

    public KeywordWithSection(Keyword keyword, boolean shouldSectionNameBeDisplayed){
        this.keyword = keyword;
        this.shouldSectionNameBeDisplayed = shouldSectionNameBeDisplayed;
    }

    public Keyword getKeyword() {
        return keyword;
    }

    public boolean isShouldSectionNameBeDisplayed() {
        return shouldSectionNameBeDisplayed;
    }

    /**
     * Used by the ViewModel to flag an earlier entry once a same-named keyword follows it.
     */
    public void setShouldSectionNameBeDisplayed(boolean shouldSectionNameBeDisplayed) {
        this.shouldSectionNameBeDisplayed = shouldSectionNameBeDisplayed;
    }
}
