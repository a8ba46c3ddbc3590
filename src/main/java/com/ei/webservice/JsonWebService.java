/*
 * Base web service that, by default, sends its parameters as a JSON body. For POST and PUT,
 * addParameter collects values into a map through WebServiceUtils, and getRequestBody serializes
 * that map with the JSON media type. Other HTTP methods, and subclasses whose useJsonParameters
 * returns false, go through the WebService parameter handling instead.
 */
package com.ei.webservice;

import androidx.annotation.Nullable;

import com.ei.utils.Log;
import com.ei.webservice.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;

public abstract class JsonWebService extends WebService {
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final Map<String, Object> jsonRequestParameters = new HashMap<>();

    public JsonWebService(String url) {
        this(url, null, false);
    }

    public JsonWebService(String url, WebServiceListener listener) {
        this(url, listener, false);
    }

    public JsonWebService(String url, WebServiceListener listener, boolean debug) {
        super(url, listener, debug);
    }

    @Override
    public void addDefaultHeaders() {
        addHeaderParameters("Accept", "text/html,application/xml,application/json");
    }

    /**
     * The HTTP method is read when each parameter is added, so it must be set first for parameters
     * to land in the JSON map.
     */
    @Override
    public void addParameter(String key, Object value) {
        if (useJsonParameters()) {
            final HTTP_METHOD httpMethod = getHttpMethod();
            if (HTTP_METHOD.POST.equals(httpMethod) || HTTP_METHOD.PUT.equals(httpMethod)) {
                WebServiceUtils.addJSONParameter(jsonRequestParameters, key, value);
            } else {
                super.addParameter(key, value);
            }
        } else {
            super.addParameter(key, value);
        }
    }

    @Override
    public MediaType getMediaType() {
        if (useJsonParameters()) {
            return MEDIA_TYPE_JSON;
        }
        return super.getMediaType();
    }

    public boolean useJsonParameters() {
        return true;
    }

    @Nullable
    @Override
    public RequestBody getRequestBody() {
        if (useJsonParameters()) {
            if (!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
                return null;
            } else {
                RequestBody body = null;
                if (jsonRequestParameters != null && !jsonRequestParameters.isEmpty()) {
                    try {
                        body = RequestBody.create(getMediaType(), WebServiceUtils.getJsonParameters(jsonRequestParameters, encapsulateSingleJSONParameter()));
                    } catch (JSONException e) {
                        Log.e(e);
                    }
                }
                if (body != null) {
                    return body;
                } else {
                    if (HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
                        return RequestBody.create(null, new byte[0]);
                    }
                    return null;
                }
            }
        } else {
            return super.getRequestBody();
        }
    }

    /**
     * Returns the live map rather than a copy, so changes the caller makes affect the body built
     * later.
     */
    public Map<String, Object> getJsonRequestParameters() {
        return jsonRequestParameters;
    }

    /**
     * Override hook passed to WebServiceUtils.getJsonParameters when the body is built; false by
     * default.
     */
    public boolean encapsulateSingleJSONParameter() {
        return false;
    }
}
