/*
 * Interrupts the web service last given to setWebservice; with none set, cancelling does nothing.
 */
package com.e_i.presse.webservice

import com.ei.webservice.WebService

open class DownloadCanceller {

	private var webservice: WebService? = null

	open fun cancelDownload() {
		webservice?.interrupt()
	}

	fun setWebservice(webservice: WebService) {
		this.webservice = webservice
	}
}
