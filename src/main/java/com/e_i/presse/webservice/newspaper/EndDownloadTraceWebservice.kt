/*
 * Sends the download key as the download parameter to the download trace service; a successful
 * parse triggers no callback from this class.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.webservice.XmlWebserviceBase
import com.ei.webservice.WebServiceListener

class EndDownloadTraceWebservice(downloadKey: String, listener: WebServiceListener) :
    XmlWebserviceBase<DownloadTraceParser>(
        "Code_WS=WS_GJNU_Package",
        listener
    ) {
    override fun getParser(): DownloadTraceParser
        = DownloadTraceParser()

    override fun handleParserSuccess(parser: DownloadTraceParser?) {
    }

    init {
        addParameter("download", downloadKey)
    }
}
