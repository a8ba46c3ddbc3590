// Stand-in for Smart AdServer's com.smartadserver.android.coresdk.util.SCSConfiguration (the Smart SDK is not served here).
package com.smartadserver.android.coresdk.util;

import android.content.Context;

/** The site (network) id and base url the Smart SDK sends its requests to. */
public class SCSConfiguration {

    private int siteId;
    private String baseUrl;
    private boolean configured;

    public boolean isConfigured() {
        return configured;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void configure(Context context, int siteId, String baseUrl) throws ConfigurationException {
        if (siteId < 1) {
            throw new ConfigurationException("Invalid site id: " + siteId);
        }
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new ConfigurationException("Invalid base url: " + baseUrl);
        }
        this.siteId = siteId;
        this.baseUrl = baseUrl;
        this.configured = true;
    }

    public static class ConfigurationException extends Exception {

        public ConfigurationException(String message) {
            super(message);
        }
    }
}
