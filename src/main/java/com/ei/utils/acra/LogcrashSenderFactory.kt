/*
 * Supplies ACRA with a LogcrashSender. enabled returns true under any configuration, and create
 * reads the upload URL and HTTP client from the application singleton each time.
 */
package com.ei.utils.acra

import android.content.Context

import com.ei.EIApplication

import org.acra.config.CoreConfiguration
import org.acra.sender.ReportSender
import org.acra.sender.ReportSenderFactory

class LogcrashSenderFactory : ReportSenderFactory{

    override fun enabled(config: CoreConfiguration): Boolean = true

    override fun create(context: Context, config: CoreConfiguration): ReportSender {
        val url = EIApplication.getApplication().logcrashURL

        val client = EIApplication.getApplication().okHttpClientWithoutCertificatePinning

        return LogcrashSender(url, client)
    }

}
