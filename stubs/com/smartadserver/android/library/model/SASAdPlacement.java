// Stand-in for Smart AdServer's com.smartadserver.android.library.model.SASAdPlacement (the Smart SDK is not served here).
package com.smartadserver.android.library.model;

/** Where an ad is requested: site, page, format and keyword targeting. */
public final class SASAdPlacement {

    private final long siteId;
    private final String pageName;
    private final long formatId;
    private final String keywordTargeting;

    public SASAdPlacement(long siteId, String pageName, long formatId, String keywordTargeting) {
        this.siteId = siteId;
        this.pageName = pageName;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
    }

    public long getSiteId() {
        return siteId;
    }

    public long getFormatId() {
        return formatId;
    }

    public String getKeywordTargeting() {
        return keywordTargeting;
    }
}
