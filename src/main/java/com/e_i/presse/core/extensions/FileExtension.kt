/*
 * Size in whole megabytes, rounded down, of a file or of all files under a directory; 0 if the
 * path is missing.
 */
package com.e_i.presse.core.extensions

import java.io.File

fun File._getFileSizeInMb(): Long = when {
    !exists() -> 0
    isDirectory -> walkTopDown()
            .filter(File::isFile)
            .map(File::length)
            .sum() / (1024 * 1024)
    else -> length() / (1024 * 1024)
}
