/*
 * Callbacks WebService sends for start, error and finish, on the starting thread when async.
 */
package com.ei.webservice;

import com.ei.webservice.exceptions.WebServiceException;

public interface WebServiceListener {
    public void onError(WebServiceException exception, WebService webService);
    public void onServiceFinished(WebService webService);
    public void onServiceStarted(WebService webService);
}
