package com.e_i.presse.view.election;

import com.e_i.presse.businessmodel.ElectionTown;

/**
 * A town found by the election town search, with the user input and the part of the town label matching it.
 */
class SearchedTown {
    private final ElectionTown town;
    private final String input;
    private final String boldText;
    private final boolean isAlreadySelected;

    SearchedTown(ElectionTown town, String input, String boldText, boolean isAlreadySelected) {
        this.town = town;
        this.input = input;
        this.boldText = boldText;
        this.isAlreadySelected = isAlreadySelected;
    }

    public ElectionTown getTown() {
        return town;
    }

    public String getInput() {
        return input;
    }

    public String getBoldText() {
        return boldText;
    }

    public boolean isAlreadySelected() {
        return isAlreadySelected;
    }

    /**
     * Label of the town: postal code first when the user searched a postal code, otherwise the name first.
     */
    public String getLabel() {
        return isPostalCodeSearch(input) ? town.toStringWithPostalCodeFirst() : town.toStringWithNameFirst();
    }

    static boolean isPostalCodeSearch(String input) {
        return input != null && !input.isEmpty() && android.text.TextUtils.isDigitsOnly(input);
    }
}
