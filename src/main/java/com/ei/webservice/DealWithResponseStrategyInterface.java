/*
 * One handler that processes an OkHttp response for a web service.
 */
package com.ei.webservice;

import okhttp3.Call;
import okhttp3.Response;

public interface DealWithResponseStrategyInterface {
    void onResponse(final WebService webService, final Call call, final Response response) throws Exception;
}
