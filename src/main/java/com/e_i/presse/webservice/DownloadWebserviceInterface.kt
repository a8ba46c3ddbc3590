/*
 * Target path and callbacks a web service exposes so DownloadResponseStrategy can save a download
 * and report its progress.
 */
package com.e_i.presse.webservice

import com.ei.webservice.exceptions.WebServiceException

interface DownloadWebserviceInterface {
	val filePath: String
	fun handleDownloadStart(fileSize: Long)
	fun handleDownloadUpdate(currentFileSize: Long, totalFileSize: Long)
	fun handleServiceFinish(errorOccurred: Boolean, error: WebServiceException?)
	fun handleDownloadEnd()
}
