/*
 * Holds the shared keys used by the disconnect-in-background logic.
 */
@file:JvmName("DisconnectInBackgroundComponentKt")

package com.ei.lifecycle.components

/**
 * DisconnectInBackgroundComponent reads this preference, and only a true value lets it expire the
 * session.
 */
const val DISCONNECT_IN_BACKGROUND_KEY = "DECONNEXION_AUTOMATIC"
const val BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA = "BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA"
