/*
 * Request code and result key shared by scanner activity and fragment.
 */
package com.ei.controls.scan

internal const val BAR_CODE_SCANNER_REQUEST_CODE = 1
internal const val EXTRA_BAR_CODE = "EXTRA_BAR_CODE"
