package com.ei.webservice.exceptions;

public class SessionException extends WebServiceException {
    String message;

    /** Creates a new instance of SessionException */
    public SessionException(String message, Exception e) {
        super(e);
        this.message = message;
    }

    public SessionException(String message){
        super(null);
        this.message = message;
    }

    /** Creates a new instance of SessionException */
    public SessionException() {
        super(null);
        this.message = "";
    }

    /**
     * Needed because the superclass never receives the message; without it getMessage() would
     * always return null.
     */
    @Override
    public String getMessage() { return message; }
}
