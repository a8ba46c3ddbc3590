package com.ei.webservice.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base for XML web service responses: collects the text of the current element in a
 * buffer and holds the return code and return message of the response.
 */
public abstract class EIXmlParser extends DefaultHandler {

    /** return code of the web service response */
    protected int returnCode;

    /** return message of the web service response */
    protected String returnMessage;

    /** text of the element being parsed */
    private final StringBuilder buffer = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        buffer.append(ch, start, length);
    }

    /**
     * @return the text collected since the last {@link #resetBuffer()}
     */
    public String getBuffer() {
        return buffer.toString();
    }

    /**
     * @return the builder holding the collected text, to edit it in place
     */
    public StringBuilder getStringBuilder() {
        return buffer;
    }

    /**
     * Empties the text buffer
     */
    public void resetBuffer() {
        buffer.setLength(0);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
