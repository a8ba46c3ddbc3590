/*
 * Holds a parsed response of type T; subclasses name that type's class through getWSResponseClass.
 */
package com.ei.webservice;

public abstract class JsonWebServiceParser<T extends WebServiceResponseInterface> {

    private T webServiceResponse;

    public T getWebServiceResponse() {
        return webServiceResponse;
    }

    public void setWebServiceResponse(T webServiceResponse) {
        this.webServiceResponse = webServiceResponse;
    }

    public abstract Class<T> getWSResponseClass();
}
