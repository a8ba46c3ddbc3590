@file:JvmName("SessionWatcherComponentKt")

package com.ei.lifecycle.components

/**
 * Intent extra marking an Activity as safe to launch the app from.
 */
const val SAFE_TO_LAUNCH_APP_FROM_EXTRA = "EXTRA_SAFE_TO_LAUNCH"
