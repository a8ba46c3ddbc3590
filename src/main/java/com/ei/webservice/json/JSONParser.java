package com.ei.webservice.json;

import com.ei.webservice.JsonWebServiceParser;
import com.ei.webservice.WebServiceResponseInterface;

/**
 * Parser for JSON web service responses. The response is unmarshalled with the Gson object
 * returned by {@link JSONUtils#getEIGsonParser()}, which holds the EI specific deserializers,
 * into the class given by {@link #getWSResponseClass()}.
 */
public abstract class JSONParser<T extends WebServiceResponseInterface> extends JsonWebServiceParser<T> {

    @SuppressWarnings("unchecked")
    public void parseWebServiceResponse(String inputSource){
        // Unchecked cast: getWSResponseClass() must return the class of T, otherwise the
        // ClassCastException only shows where the response is used. An empty input makes Gson
        // return null, which is stored as the response.
        T executingWebServiceResponse = (T)JSONUtils.getEIGsonParser().fromJson(inputSource, getWSResponseClass());
        setWebServiceResponse(executingWebServiceResponse);
    }
}
