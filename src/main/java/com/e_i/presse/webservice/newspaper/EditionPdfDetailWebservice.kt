package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.webservice.XmlWebserviceBase
import com.ei.webservice.WebServiceListener

/**
 * Detail webservice to get the PDF data of one newspaper edition.
 */
class EditionPdfDetailWebservice(datedEditionKey: String, listener: Listener) : XmlWebserviceBase<EditionPdfFormatParser>("Code_WS=" + "WS_GJNU_Package", listener) {

    override fun getParser(): EditionPdfFormatParser {
        return EditionPdfFormatParser()
    }

    /**
     * The parser result is cast to DatedEdition. The listener is called only if it implements
     * Listener and a parser is present.
     */
    override fun handleParserSuccess(parser: EditionPdfFormatParser?) {
        if (wsListener is Listener && parser != null) {
            (wsListener as Listener).editionDetailParsed(parser.result as DatedEdition)
        }
    }

    /**
     * Parameters select the edition by key. Both share the same service code as the page download.
     */
    init {
        addParameter("key", datedEditionKey)
        addParameter("start", "0")
    }

    interface Listener : WebServiceListener {
        /**
         * Called if [DatedEdition] parsing is successful.
         *
         * @param datedEdition Parsed pdf data object.
         */
        fun editionDetailParsed(datedEdition: DatedEdition)
    }
}
