package com.ei.preferences;

/**
 * Thrown when the preferences have not been initialised.
 */

public class NullPreferencesException extends Exception {
}
