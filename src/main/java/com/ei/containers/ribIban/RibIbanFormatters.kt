/*
 * Shared helper and country constants for the IBAN formatters.
 */
package com.ei.containers.ribIban

private const val FRENCH_IBAN_LENGTH = 27
private const val BELGIAN_IBAN_FORMAT = "BE"
private const val GERMAN_IBAN_FORMAT = "DE"
private const val MOROCCO_IBAN_FORMAT = "MA"
private const val SPAIN_IBAN_FORMAT = "ES"

internal fun getFrenchRib(rawValue: String): String {
    // A 27-character value loses its first four characters, leaving the 23-character RIB; any
    // other length is returned as is.
    return if (rawValue.length == FRENCH_IBAN_LENGTH) rawValue.substring(4) else rawValue
}
