package com.ei.webservice.exceptions;

/**
 * Superclass for all Webservice related exceptions
 */
public class WebServiceException extends Exception{

    /** the exception that may have been the reason for this WebServiceException */
    private Throwable originalException;

    /**
     * Constructor for the {@link WebServiceException}
     * @param originalException the original Exception that initiate this Exception
     */
    public WebServiceException(Throwable originalException){
        // The cause is only stored in this field. Exception's own cause is never set, so
        // getCause() returns null and printed stack traces show no "Caused by" section.
        this.originalException = originalException;
    }

    public Throwable getOriginalException() {
        return originalException;
    }

    /**
     * Sets the cause of the creation of this exception
     * @param originalException the cause of this exception
     */
    public void setOriginalException(Exception originalException) {
        this.originalException = originalException;
    }
}
