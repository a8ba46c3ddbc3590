// Stand-in for Piano Analytics' io.piano.analytics.Configuration (the Piano SDK is not served here).
package io.piano.analytics;

/** Where and for which site Piano Analytics sends events, and the default privacy mode. */
public final class Configuration {

    private final String collectDomain;
    private final String site;
    private final String privacyDefaultMode;

    private Configuration(Builder builder) {
        collectDomain = builder.collectDomain;
        site = builder.site;
        privacyDefaultMode = builder.privacyDefaultMode;
    }

    public String getSite() {
        return site;
    }

    public String getPrivacyDefaultMode() {
        return privacyDefaultMode;
    }

    public static final class Builder {

        private String collectDomain;
        private String site;
        private String privacyDefaultMode = PianoAnalytics.PrivacyVisitorMode.OPTIN.stringValue();

        public Builder withCollectDomain(String collectDomain) {
            this.collectDomain = collectDomain;
            return this;
        }

        public Builder withSite(String site) {
            this.site = site;
            return this;
        }

        public Builder withPrivacyDefaultMode(String privacyDefaultMode) {
            this.privacyDefaultMode = privacyDefaultMode;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
