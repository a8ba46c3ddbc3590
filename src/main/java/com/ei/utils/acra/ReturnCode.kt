/*
 * Open base pairing a 3–7 character tag, a severity and a 0–9999 code.
 */
package com.ei.utils.acra

import androidx.annotation.IntRange
import androidx.annotation.Size

open class ReturnCode(@Size(min = 3, max = 7) val tag:String, val severity: Loglevel, @IntRange(from = 0, to = 9999) val code: Int)
