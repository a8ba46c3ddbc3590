/*
 * Runs XML web service calls over POST without authentication, adding the web service version,
 * application token and terminal mode to every request. parseResponse asks the subclass for a
 * parser and lets XmlUtils parse the response and report errors to the listener. On success it
 * passes the parser to handleParserSuccess, posted to publishHandler when one is set. A failed
 * parse calls no hook and only returns false.
 */
package com.e_i.presse.core.webservice;

import android.os.Handler;

import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.xml.EIXmlParser;
import com.ei.webservice.xml.XmlUtils;

import org.xml.sax.InputSource;

public abstract class XmlWebserviceBase<T extends EIXmlParser> extends WebService {
    public XmlWebserviceBase(String webserviceUrl, WebServiceListener listener) {
        super(webserviceUrl, listener);
    }

    @Override
    public String getBaseUrl() {
        return getWebserviceBaseUrl();
    }

    public abstract String getWebserviceBaseUrl();

    @Override
    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.POST;
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    @Override
    public void addDefaultParameters() {
        super.addDefaultParameters();
        // These values come from the abstract getters below, called each time defaults are added.
        addParameter("_wsversion", getWebserviceVersion());
        addParameter("pTokenApplication", getAppIdentification());
        addParameter("pTerminalMode", getDeviceType());
    }

    public abstract T getParser();

    @Override
    public boolean parseResponse(InputSource inputSource) {
        final T parser = getParser();
        if (parser != null) {
            // Error handling toward the listener happens inside XmlUtils; only its boolean is used
            // here.
            if (XmlUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, inputSource, getWsListener(), this)) {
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

                // Returns true as soon as parsing succeeds, even if the posted hook has not run
                // yet.
                return true;
            }
        }

        // Reached after a failed parse or a null parser, with no hook called.
        return false;
    }

    public abstract void handleParserSuccess(T parser);

    public abstract String getWebserviceVersion();

    public abstract String getDeviceType();

    public abstract String getAppIdentification();
}
