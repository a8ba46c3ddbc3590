/*
 * Describes one request parameter: either a plain name/value pair or a file part with a content
 * type, bytes and a filename. The class is Serializable; the MediaType is kept in a transient
 * field and rebuilt from its string form when it is needed.
 */
package com.ei.webservice;

import androidx.annotation.NonNull;

import java.io.Serializable;

import okhttp3.MediaType;

public class RequestParameter implements Serializable {
    /**
     * The name of the parameter.
     */
    @NonNull
    public String name;
    /**
     * The value of the parameter. (not used for file parameter)
     */
    public Object value;

    /**
     * Stays null for plain parameters, which is how MultipartWebServiceHelper tells text fields
     * from file parts.
     */
    private transient MediaType contentType;
    private String contentTypeBackup;
    /**
     * The data of the parameter. (file parameter only)
     */
    public byte data[];
    /**
     * The filename of the parameter. (file parameter only)
     */
    public String filename;

    public RequestParameter(@NonNull String name, Object value) {
        this.name = name;
        this.value = value;
        this.contentType = null;
        this.data = null;
        this.filename = null;
    }

    public RequestParameter(@NonNull String name, MediaType contentType, byte[] data, String filename) {
        this.name = name;
        this.value = null;
        this.setContentType(contentType);
        this.data = data;
        this.filename = filename;
    }

    public MediaType getContentType() {
        // After deserialization the transient field is null, so it is parsed back from the saved
        // string on first access.
        if (this.contentType == null && this.contentTypeBackup != null) {
            this.contentType = MediaType.parse(this.contentTypeBackup);
        }
        return contentType;
    }

    public void setContentType(MediaType contentType) {
        // contentType must not be null, because its string form is stored for serialization.
        this.contentType = contentType;
        this.contentTypeBackup = contentType.toString();
    }

    @Override
    public String toString() {
        String dataSize = data != null ? Integer.toString(data.length) : "0";
        return "RequestParameter{" +
                "name='" + name + '\'' +
                ", filename='" + filename + '\'' +
                ", data.length=" + dataSize +
                '}';
    }
}
