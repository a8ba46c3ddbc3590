/*
 * Sends a service's parameters as a multipart/form-data body. MultipartWebServiceHelper keeps one
 * random boundary and uses it both in the media type and when building the body, so the
 * Content-Type header and the part delimiters match. MultipartWebService delegates to one helper
 * per instance, and the helper also accepts any WebService passed to getRequestBody.
 */
package com.ei.webservice;

import androidx.annotation.Nullable;

import com.ei.extensions.StringExtensionsKt;

import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import okio.ByteString;

public abstract class MultipartWebService extends WebService {

    public static class MultipartWebServiceHelper {
        public static final String MEDIA_TYPE_MULTIPART_FORM = "multipart/form-data; boundary=";

        /**
         * Chosen once per helper, so every body and media type produced by the same helper share
         * it.
         */
        private String boundary = UUID.randomUUID().toString();

        public MediaType getMediaType() {
            return MediaType.parse(MEDIA_TYPE_MULTIPART_FORM + boundary);
        }

        /**
         * Parameters without a content type become text fields whose value must be a String, with
         * null sent as empty. The others become file parts with a normalized filename and their
         * bytes, or an empty part body when data is null. With no parameters, methods that require
         * a body get an empty one and all others get null.
         */
        public RequestBody getRequestBody(WebService ws) {
            if (!HttpMethod.permitsRequestBody(ws.getHttpMethod().toString())) {
                return null;
            } else {
                List<RequestParameter> params = ws.getRequestParameters();
                if (params != null && !params.isEmpty()) {
                    MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder(boundary);
                    multiPartBuilder.setType(MultipartBody.FORM);
                    for (RequestParameter parameter : params) {
                        if (parameter.getContentType() == null) {
                            multiPartBuilder.addFormDataPart(parameter.name, parameter.value == null ? "" : (String) parameter.value);
                        } else {
                            multiPartBuilder.addFormDataPart(parameter.name, StringExtensionsKt.normalize(parameter.filename),
                                    parameter.data == null ? RequestBody.create(parameter.getContentType(), "") : RequestBody.create(parameter.getContentType(), ByteString.of(parameter.data)));
                        }
                    }
                    return new EIMultiPartBody(multiPartBuilder.build(), getMediaType());
                }
                if (HttpMethod.requiresRequestBody(ws.getHttpMethod().toString())) {
                    return RequestBody.create(null, new byte[0]);
                }
                return null;
            }
        }
    }

    private final MultipartWebServiceHelper helper = new MultipartWebServiceHelper();

    public MultipartWebService(String url, WebServiceListener listener) {
        this(url, listener, false);
    }

    public MultipartWebService(String url, WebServiceListener listener, boolean b) {
        super(url, listener, b);
    }

    @Override
    public MediaType getMediaType() {
        return helper.getMediaType();
    }

    @Nullable
    @Override
    public RequestBody getRequestBody() {
        return helper.getRequestBody(this);
    }
}
