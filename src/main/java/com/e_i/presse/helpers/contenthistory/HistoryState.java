package com.e_i.presse.helpers.contenthistory;

/**
 * Defines the possible states of a piece of content regarding historical data.
 */
public enum HistoryState {
    /**
     * The content is new. It hasn't been read yet, or history is deactivated.
     */
    NEW,
    /**
     * The content has been read already, and is still the same (no update since).
     */
    READ,
    /**
     * The content has been read already, but it's been updated on the server since.
     */
    UPDATED
}
