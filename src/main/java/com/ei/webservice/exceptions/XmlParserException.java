package com.ei.webservice.exceptions;

/**
 * Exception to be thrown when parsing a web service response failed
 */
public class XmlParserException extends WebServiceException {

    String message;

    /** Creates a new instance of XmlParserException */
    public XmlParserException(String message, Exception e) {
        super(e);
        this.message = message;
    }

    /** Creates a new instance of XmlParserException */
    public XmlParserException(Exception e) {
        super(e);
        this.message = "";
    }

    /** Creates a new instance of XmlParserException */
    public XmlParserException() {
        super(null);
        this.message = "";
    }

    /**
     * Overridden because the superclass never receives a message. The constructors without a
     * message give an empty string instead of null.
     */
    @Override
    public String getMessage() { return message; }
}
