/*
 * Severity levels, each pairing a numeric code with a marker string.
 */
package com.ei.utils.acra

enum class Loglevel(val  code : Int, val levelString: String){
    INFO(3, "-_INFO_-"),
    WARNING(4, "-_WARNING_-"),
    ERROR(5, "-_ERROR_-"),
    FATAL(6, "-_FATAL_-");
}
