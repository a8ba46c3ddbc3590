package com.ei.utils

import android.annotation.TargetApi
import android.nfc.NfcAdapter
import android.os.Build
import com.ei.compatibility.DeviceCapacities
import com.ei.extensions.eiApplication

object HardwareUtils {

    /**
     * Check if device hardware (ABI & NFC capable) is eligible for contactless payment.
     * Returns true when the check fails with an exception.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun isHardwareEligibleToContactlessPayment(): Boolean {
        return try {
            // Below Lollipop, the legacy CPU_ABI and CPU_ABI2 pair is used instead.
            val abis = when {
                DeviceCapacities.isPostOrEqualsApi(Build.VERSION_CODES.LOLLIPOP) -> Build.SUPPORTED_ABIS
                else -> arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
            }

            // Check supported abis.
            val hasSupportedArchitectureAbi = abis.any { it.startsWith("armeabi-v7") || it.startsWith("arm64-v8") }

            // Below Lollipop the result is always false, even with an ARM ABI.
            if (DeviceCapacities.isPostOrEqualsApi(Build.VERSION_CODES.LOLLIPOP) && hasSupportedArchitectureAbi) {
                // Requires an NFC adapter to be present. Whether NFC is switched on is not
                // checked.
                NfcAdapter.getDefaultAdapter(eiApplication) != null
            } else {
                false
            }
        } catch (e: Exception) {
            // Any exception counts as eligible, not ineligible.
            true
        }
    }
}
