/*
 * Holds per-service consent flags plus two consent strings as read-only, serializable values;
 * javascriptConsent may be null, encodedConsentString may not.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * Describes a user authorisation.
 */
class UserAuthorisation(val isGoogleAdsAuthorised: Boolean, val isGoogleSignInAuthorised: Boolean,
                        val isOneSignalTrackingAuthorised: Boolean, val isWeboramaAuthorised: Boolean,
                        val isSmartAuthorised: Boolean, val isTeadsAuthorised: Boolean,
                        val isDigitekaAuthorised: Boolean, val isXitiAuthorised: Boolean,
                        val isFacebookAuthorised: Boolean, val isPooolAuthorized: Boolean,
                        val javascriptConsent: String?, val encodedConsentString: String)
    : Serializable {

    /**
     * A fixed value means Java serialization checks compatibility against this number instead of
     * one computed from the class structure.
     */
    companion object {
        const val serialVersionUID = 4082770739945802113L
    }

}
