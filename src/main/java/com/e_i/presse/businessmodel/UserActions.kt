/*
 * Tracks two dismissal flags for a user, each readable publicly but writable only through its own
 * method.
 */
package com.e_i.presse.businessmodel

/**
 * Describes a user action.
 */
class UserActions {
    var hasUserDismissedLibraMemoriaTooltip = false
        private set
    var hasUserDismissedReadLaterDescription = false
        private set

    /**
     * Only ever sets the flag to true; unlike the read-later flag, nothing here can reset it.
     */
    fun userHasDismissedLibraMemoriaTooltip() {
        hasUserDismissedLibraMemoriaTooltip = true
    }

    fun userHasDismissedReadLaterDescription(hasUserDismissedReadLaterDescription: Boolean) {
        this.hasUserDismissedReadLaterDescription = hasUserDismissedReadLaterDescription
    }

}
