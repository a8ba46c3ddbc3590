// Stand-in for Didomi's io.didomi.sdk.events.EventListener (the Didomi SDK is not served here).
package io.didomi.sdk.events;

/** Told about Didomi's events; override the ones of interest. */
public class EventListener {

    /** The user status changed (for instance through Didomi.setUserStatus). */
    public void consentChanged(ConsentChangedEvent event) {
    }

    /** The user clicked "agree" on the notice. */
    public void noticeClickAgree(NoticeClickAgreeEvent event) {
    }

    /** The user clicked "more info" on the notice. */
    public void noticeClickMoreInfo(NoticeClickMoreInfoEvent event) {
    }

    /** The user clicked "agree to all" in the preferences. */
    public void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event) {
    }
}
