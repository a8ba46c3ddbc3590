package com.ei.webservice.exceptions;

/**
 * Service exception raised when a web service response carries a return code that is not
 * considered a success.
 */
public class ServiceException extends WebServiceException {

    public int resultCode;
    public String resultMessage;

    /**
     * @param resultCode    the result code returned by the webservice
     * @param resultMessage the result message returned by the webservice
     */
    public ServiceException(int resultCode, String resultMessage, Exception e) {
        super(e);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    /**
     * @param resultCode    the result code returned by the webservice
     * @param resultMessage the result message returned by the webservice
     */
    public ServiceException(int resultCode, String resultMessage) {
        // No cause is kept, so getOriginalException() returns null. getMessage() is not overridden
        // and stays null; the text is only in resultMessage.
        super(null);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
}
