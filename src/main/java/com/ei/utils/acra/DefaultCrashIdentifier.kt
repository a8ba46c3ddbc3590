package com.ei.utils.acra

/**
 * Crash identifier used when no other identifier is given
 */
enum class DefaultCrashIdentifier : CrashIdentifier {
    DEFAULT {
        // Flattens to "NONE", then INFO's severity code, then "0000".
        override fun returnCode() = ReturnCode(
            "NONE",
            Loglevel.INFO,
            0
        )
    }
}
