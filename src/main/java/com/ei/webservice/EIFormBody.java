/*
 * Wraps a built OkHttp FormBody but reports a caller-chosen media type, so form-encoded bytes can
 * be sent under a different Content-Type. The wrapped body supplies the length and bytes
 * unchanged.
 */
package com.ei.webservice;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class EIFormBody extends RequestBody {
    private final FormBody formBody;
    private final MediaType mediaType;

    public EIFormBody(FormBody formBody, MediaType mediaType) {
        this.formBody = formBody;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        return formBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        formBody.writeTo(sink);
    }
}
