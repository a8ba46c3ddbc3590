/*
 * Request code that VerifyMobileServicesComponent passes to startErrorDialog for its fallback
 * dialog.
 */
@file:JvmName("VerifyMobileServicesComponentKt")

package com.ei.lifecycle.components

internal const val ERROR_DIALOG_REQUEST_CODE = -99999
