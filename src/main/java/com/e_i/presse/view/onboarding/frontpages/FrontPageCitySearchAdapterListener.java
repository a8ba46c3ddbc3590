package com.e_i.presse.view.onboarding.frontpages;

interface FrontPageCitySearchAdapterListener {
    /**
     * A city of the search results has been clicked.
     *
     * @param position position of the city in the results
     */
    void userHasClickedOnElement(int position);
}
