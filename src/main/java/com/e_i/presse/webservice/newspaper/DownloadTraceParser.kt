/*
 * SAX parser whose result is the key attribute of a download element. When several download
 * elements occur, the last one wins, and without any the result is never set here.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.core.webservice.XmlParserBase

import org.xml.sax.Attributes

/**
 * Reads the key attribute of the download element as result.
 */
class DownloadTraceParser : XmlParserBase<String>() {
    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        super.startElement(uri, localName, qName, attributes)

        // Matches on localName only; a download element without a key attribute sets the result to
        // null.
        if (localName == DOWNLOAD_KEY && attributes != null) {
            result = attributes.getValue(VALUE_KEY)
        }
    }

    companion object {
        private const val DOWNLOAD_KEY = "download"
        private const val VALUE_KEY = "key"
    }
}
