package com.e_i.presse.helpers.suggestion;

public enum UserPath {
    HEADLINE(0), // "Une"
    MY_NEWS(1), // "Mes actus"
    EXTERNAL(2), // "Externe"
    LIST(3); // "Liste"

    private final int value;

    UserPath(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        switch (value) {
            case 0:
                return "Une";
            case 1:
                return "Mes actus";
            case 2:
                return "Externe";
            case 3:
                return "Liste";
            default:
                return "";
        }
    }
}
