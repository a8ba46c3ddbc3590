/*
 * Callback through which the keyword adapter reports a tapped row's adapter position.
 */
package com.e_i.presse.view.citylist.keywordlist;

public interface CityKeywordAdapterListener {
    void userHasClickOnElement(int position);
}
