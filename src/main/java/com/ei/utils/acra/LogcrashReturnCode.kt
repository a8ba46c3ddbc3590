package com.ei.utils.acra

/**
 * Flattens the return code into its tag, followed by the severity code
 * and the code left-padded with zeros to four characters.
 */
fun CrashIdentifier.flatToString(): String {
    // Pad spaces turn into zeros, e.g. 7 gives "0007"; codes longer than four digits are kept
    // whole.
    val code = String.format(
        "%4s",
        returnCode().code.toString()
    ).replace(' ', '0')
    return "${returnCode().tag}${returnCode().severity.code}$code"
}
