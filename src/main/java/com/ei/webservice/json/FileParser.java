package com.ei.webservice.json;

import android.net.Uri;

import com.ei.webservice.JsonWebServiceParser;
import com.ei.webservice.WebServiceResponseInterface;

import java.io.IOException;

/**
 * Parser for webservices that deals with binary files.
 */
public abstract class FileParser<T extends WebServiceResponseInterface> extends JsonWebServiceParser<T> {

    /**
     * Parse the file found at the given Uri.
     */
    public abstract void parseWebServiceResponse(Uri fileUri, String contentType) throws IOException;

}
