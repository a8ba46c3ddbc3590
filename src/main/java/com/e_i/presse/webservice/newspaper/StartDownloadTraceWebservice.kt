/*
 * Sends the start and key parameters to the download trace service and passes the parsed tracking
 * key to the listener.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.webservice.XmlWebserviceBase
import com.ei.webservice.WebServiceListener

/**
 * Starts a download trace for a dated edition and hands the returned tracking key to the [Listener].
 */
class StartDownloadTraceWebservice(datedEditionKey: String, listener: Listener) :
    XmlWebserviceBase<DownloadTraceParser>(
        "Code_WS=WS_GJNU_Package",
        listener
    ) {
    override fun getParser(): DownloadTraceParser
        = DownloadTraceParser()

    /**
     * The callback fires only when the listener implements Listener and a parser is present; a
     * plain WebServiceListener receives nothing from here.
     */
    override fun handleParserSuccess(parser: DownloadTraceParser?) {
        val listener = wsListener
        if (listener is Listener && parser != null) {
            listener.downloadTraceParsed(parser.result)
        }
    }

    interface Listener : WebServiceListener {
        fun downloadTraceParsed(trackingKey: String)
    }

    init {
        addParameter("start", "1")
        addParameter("key", datedEditionKey)
    }
}
