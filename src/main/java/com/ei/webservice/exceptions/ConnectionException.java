package com.ei.webservice.exceptions;

/**
 * Raised when the connection to the server failed (timeout, unknown host, refused...).
 */
public class ConnectionException extends WebServiceException {

    private final String message;

    /**
     * @param message           the description of the failure
     * @param originalException the original Exception that initiate this Exception
     */
    public ConnectionException(String message, Throwable originalException) {
        super(originalException);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
