/*
 * Wraps a built OkHttp MultipartBody and reports a separately supplied media type instead of the
 * wrapped body's own; length and bytes are delegated unchanged. MultipartWebServiceHelper passes
 * in a type that carries the same boundary the body was built with.
 */
package com.ei.webservice;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class EIMultiPartBody extends RequestBody {
    private final MultipartBody multipartBody;
    private final MediaType mediaType;

    public EIMultiPartBody(MultipartBody multipartBody, MediaType mediaType) {
        this.multipartBody = multipartBody;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        return multipartBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        multipartBody.writeTo(sink);
    }
}
