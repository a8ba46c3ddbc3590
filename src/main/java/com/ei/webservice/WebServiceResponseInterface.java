/*
 * Response model that carries the numeric return code, which WebService checks.
 */
package com.ei.webservice;

public interface WebServiceResponseInterface {
    int getReturnCode();

    void setReturnCode(int returnCode);
}
