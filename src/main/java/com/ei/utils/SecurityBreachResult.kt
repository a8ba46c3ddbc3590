/*
 * Holds the outcome of tamper, emulator and root checks as flags plus reason maps, which the
 * verbose methods flatten into text.
 */
package com.ei.utils

class SecurityBreachResult {
    var isTampered = false
    var isEmulator = false
    var isRoot = false
        private set
    var isParanoiaRoot = false
    val tamperingReasons: HashMap<String, String> = HashMap()
    val rootDetectionReasons: HashMap<String, String> = HashMap()
    val emulatorDetectionReasons: HashMap<String, String> = HashMap()

    /**
     * Root is set only here; true also latches isParanoiaRoot, while false leaves it unchanged.
     */
    fun setRoot(root: Boolean) {
        isRoot = root
        if (root) {
            isParanoiaRoot = true
        }
    }

    /**
     * An empty map yields empty text, and HashMap entry order is unspecified.
     */
    fun verboseEmulatorReason(): String {
        return emulatorDetectionReasons.map { "${it.key}:${it.value}" }.joinToString("; ")
    }

    fun verboseRootReason(): String {
        return rootDetectionReasons.map { "${it.key}:${it.value}" }.joinToString("; ")
    }

    fun verboseTamperingReason(): String {
        return tamperingReasons.map { "${it.key}:${it.value}" }.joinToString("; ")
    }
}
