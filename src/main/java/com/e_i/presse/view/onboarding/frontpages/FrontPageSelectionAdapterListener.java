package com.e_i.presse.view.onboarding.frontpages;

interface FrontPageSelectionAdapterListener {
    /**
     * A front page has been clicked: it is now selected, or unselected when it already was.
     *
     * @param isAPositionSelected true if a front page is selected after the click
     */
    void userHasClickedOnPosition(boolean isAPositionSelected);
}
