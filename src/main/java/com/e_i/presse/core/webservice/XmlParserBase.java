/*
 * A SAX parser base that collects each element's text on its own and reads the return code and
 * message from code_retour and msg_retour. Subclasses build the parsed value into result.
 */
package com.e_i.presse.core.webservice;

import com.ei.webservice.xml.EIXmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class XmlParserBase<T> extends EIXmlParser {
    protected T result;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (getBuffer() != null) {
            if (localName.equals("code_retour")) {
                try {
                    // A non-numeric code aborts the parse with a SAXException carrying the raw
                    // text.
                    returnCode = Integer.valueOf(getBuffer());
                } catch (NumberFormatException nfe) {
                    throw new SAXException("return code = " + getBuffer());
                }
            } else if (localName.equals("msg_retour")) {
                // Strip a leading XML comment from the message
                if (getBuffer().indexOf("<!--") != -1) {
                    // Everything up to and including the three-character "-->" is deleted. For
                    // "<!-- x -->Hello", END is 7, and delete(0, 10) leaves "Hello".
                    final int END = getBuffer().indexOf("-->");
                    getStringBuilder().delete(0, END + 3);
                }
                returnMessage = getBuffer();
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Clearing after the superclass call keeps text from the previous element out of this one.
        resetBuffer();
    }

    public T getResult() {
        // Null until a subclass assigns it.
        return result;
    }
}
