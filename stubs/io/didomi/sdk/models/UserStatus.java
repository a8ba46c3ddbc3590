// Stand-in for Didomi's io.didomi.sdk.models.UserStatus (the Didomi SDK is not served here).
package io.didomi.sdk.models;

import java.util.Collections;
import java.util.Set;

/** A snapshot of the user's choices: the purposes and vendors enabled and disabled. */
public class UserStatus {

    private final Purposes purposes;
    private final Vendors vendors;

    public UserStatus(Purposes purposes, Vendors vendors) {
        this.purposes = purposes;
        this.vendors = vendors;
    }

    public Purposes getPurposes() {
        return purposes;
    }

    public Vendors getVendors() {
        return vendors;
    }

    /** Ids the user enabled and disabled. */
    public static class Ids {

        private final Set<String> enabled;
        private final Set<String> disabled;

        public Ids(Set<String> enabled, Set<String> disabled) {
            this.enabled = Collections.unmodifiableSet(enabled);
            this.disabled = Collections.unmodifiableSet(disabled);
        }

        public Set<String> getEnabled() {
            return enabled;
        }

        public Set<String> getDisabled() {
            return disabled;
        }
    }

    public static class Purposes {

        private final Ids consent;

        public Purposes(Ids consent) {
            this.consent = consent;
        }

        public Ids getConsent() {
            return consent;
        }
    }

    public static class Vendors {

        private final Ids consent;
        private final Ids globalConsent;

        public Vendors(Ids consent, Ids globalConsent) {
            this.consent = consent;
            this.globalConsent = globalConsent;
        }

        public Ids getConsent() {
            return consent;
        }

        /** The vendors enabled (or disabled) overall: by consent and not refused by legitimate interest. */
        public Ids getGlobalConsent() {
            return globalConsent;
        }
    }
}
