// Stand-in for Piano Analytics' io.piano.analytics.PianoAnalytics (the Piano SDK is not served here).
package io.piano.analytics;

import android.content.Context;

import java.util.List;

/**
 * The Piano Analytics tracker. The stand-in accepts every call (configuration, privacy rules,
 * user, properties and events) and sends nothing.
 */
public final class PianoAnalytics {

    public enum PrivacyVisitorMode {
        OPTIN("optin"),
        OPTOUT("optout"),
        EXEMPT("exempt");

        private final String value;

        PrivacyVisitorMode(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    public enum PrivacyStorageFeature {
        VISITOR
    }

    private static PianoAnalytics instance;

    private PianoAnalytics() {
    }

    public static synchronized PianoAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new PianoAnalytics();
        }
        return instance;
    }

    public void setConfiguration(Configuration configuration) {
    }

    public void privacyIncludeStorageKey(PrivacyStorageFeature feature, String[] modes) {
    }

    public void privacyIncludeProperty(String propertyKey, String[] modes) {
    }

    public void privacyIncludeProperties(String[] propertyKeys, String[] modes) {
    }

    public void privacyIncludeProperties(String[] propertyKeys) {
    }

    public void privacyIncludeEvent(String eventName, String[] modes) {
    }

    public void privacySetMode(String mode) {
    }

    public void setUser(String userId) {
    }

    public void deleteUser() {
    }

    public void setProperty(String key, Object value, boolean persistent) {
    }

    public void sendEvent(Event event) {
    }

    public void sendEvents(List<Event> events) {
    }
}
