package com.ei.webservice.exceptions;

/**
 * Raised when the device has no network connectivity.
 */
public class NetworkException extends WebServiceException {

    private final String message;

    /**
     * @param message           the description of the failure
     * @param originalException the original Exception that initiate this Exception
     */
    public NetworkException(String message, Throwable originalException) {
        super(originalException);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
