/*
 * Runs JSON web service calls over GET without authentication, and tags every request with app,
 * os, version, mode and authentication-state parameters. When a response arrives, parseResponse
 * asks the subclass for a parser, lets JSONUtils parse the response and report errors to the
 * listener, and then passes the parser to handleParserSuccess or handleParserFailure. Those hooks
 * run on publishHandler's thread when a handler is set, and otherwise run inline on the calling
 * thread.
 */
package com.e_i.presse.core.webservice;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.json.JSONParser;
import com.ei.webservice.json.JSONUtils;

import okhttp3.HttpUrl;

import org.xml.sax.InputSource;

@Deprecated
public abstract class JsonWebserviceBase<T extends JSONParser> extends WebService {
    /**
     * Supplies the authentication flag sent with every request; it is set once in the constructor.
     */
    protected final JsonWebserviceParameters parameters;

    public JsonWebserviceBase(@NonNull String webserviceUrl, @NonNull JsonWebserviceParameters parameters, WebServiceListener listener) {
        super(webserviceUrl, listener);
        this.parameters = parameters;
    }

    @Override
    public String getBaseUrl() {
        return getWebserviceBaseUrl();
    }

    public abstract String getWebserviceBaseUrl();

    @Override
    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.GET;
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    @Override
    public void addDefaultParameters() {
        // The inherited defaults are added first, then the five below.
        super.addDefaultParameters();
        addParameter("app", getAppIdentification());
        addParameter("os", getDeviceOs());
        addParameter("version", getApplicationVersion());
        addParameter("mode", getDeviceType());
        addParameter("isUserAuthenticated", parameters.isUserAuthenticated());
    }

    public abstract T getParser();

    @Override
    public boolean shouldReportConnectionException(@NonNull Throwable exception, boolean forceReportTimeoutException, @Nullable HttpUrl httpUrl) {
        // Connection exceptions from these calls are never reported, whatever the exception or
        // URL.
        return false;
    }

    @Override
    public boolean parseResponse(InputSource inputSource) {
        // A null parser skips parsing and both hooks, and the method returns false.
        final T parser = getParser();
        if (parser != null) {
            // Only the boolean from JSONUtils picks the branch; error reporting to the listener
            // happens inside that call.
            if (JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, inputSource, getWsListener(), this)) {

                // When the hook is posted, it runs later, after parseResponse has already
                // returned.
                if (publishHandler != null) {
                    publishHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleParserSuccess(parser);
                        }
                    });
                } else {
                    handleParserSuccess(parser);
                }

                return true;
            } else {
                if (publishHandler != null) {
                    publishHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleParserFailure(parser);
                        }
                    });
                } else {
                    handleParserFailure(parser);
                }
            }
        }

        // Reached after a failed parse or a null parser.
        return false;
    }

    public abstract void handleParserSuccess(T parser);

    /**
     * Empty by default, so failures are silent unless a subclass overrides this.
     */
    public void handleParserFailure(T parser) {
    }

    public abstract String getAppIdentification();

    public abstract String getDeviceOs();

    public abstract String getApplicationVersion();

    public abstract String getDeviceType();
}
