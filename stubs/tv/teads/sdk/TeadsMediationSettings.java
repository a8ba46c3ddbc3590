// Stand-in for Teads' tv.teads.sdk.TeadsMediationSettings (the Teads SDK is not served here).
package tv.teads.sdk;

import android.os.Bundle;

/** The settings passed to the Teads mediation adapter as a network extras bundle. */
public final class TeadsMediationSettings {

    public static final String MEDIATION_LISTENER_KEY = "mediationListenerKey";
    public static final String PAGE_SLOT_URL = "pageSlotUrl";

    private final Integer mediationListenerKey;
    private final String pageSlotUrl;

    private TeadsMediationSettings(Integer mediationListenerKey, String pageSlotUrl) {
        this.mediationListenerKey = mediationListenerKey;
        this.pageSlotUrl = pageSlotUrl;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (mediationListenerKey != null) {
            bundle.putInt(MEDIATION_LISTENER_KEY, mediationListenerKey);
        }
        if (pageSlotUrl != null) {
            bundle.putString(PAGE_SLOT_URL, pageSlotUrl);
        }
        return bundle;
    }

    public static final class Builder {

        private Integer mediationListenerKey;
        private String pageSlotUrl;

        public Builder setMediationListenerKey(int key) {
            mediationListenerKey = key;
            return this;
        }

        public Builder pageSlotUrl(String url) {
            pageSlotUrl = url;
            return this;
        }

        public TeadsMediationSettings build() {
            return new TeadsMediationSettings(mediationListenerKey, pageSlotUrl);
        }
    }
}
