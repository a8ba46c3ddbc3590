package com.ei.containers.amount.formatter

/**
 * Used inside regex character classes to match either space after a sign.
 */
internal const val WHITE_SPACES = " \u00A0" // Breaking space and not breaking space
