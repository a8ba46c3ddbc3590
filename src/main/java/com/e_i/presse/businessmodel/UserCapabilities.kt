/*
 * Holds read-only, serializable flags for what the user sees or may use, such as ads and auto
 * download; @JvmField exposes each as a plain Java field without getters.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * Describes the user capabilities (features he's allowed to use).
 */
class UserCapabilities(@JvmField val shouldPromoteInAppButton: Boolean,
                       @JvmField val shouldDisplayAds: Boolean,
                       @JvmField val shouldPromoteInAppKiosk: Boolean, @JvmField val isAutoDownloadActivated: Boolean,
                       @JvmField val isEssential: Boolean, @JvmField val mustHandleAsSubscribed: Boolean) : Serializable
{

    companion object {
        private const val serialVersionUID = -2155016224068127841L
    }
}
