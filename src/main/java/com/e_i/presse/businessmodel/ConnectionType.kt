package com.e_i.presse.businessmodel

enum class ConnectionType(val value: Int) {
    DEFAULT(0),
    GOOGLE(1),
    FACEBOOK(2);

    /**
     * Returns a string based on enum value for analytics purposes.
     */
    val analyticsLabel: String
        get() = when (this.value) {
            // Compared by numeric value; DEFAULT and any unlisted value get the fallback label.
            GOOGLE.value -> "Google"
            FACEBOOK.value -> "Facebook"
            else -> "login mdp"
        }
}
