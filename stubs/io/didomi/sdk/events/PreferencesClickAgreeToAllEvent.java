// Stand-in for Didomi's io.didomi.sdk.events.PreferencesClickAgreeToAllEvent (the Didomi SDK is not served here).
package io.didomi.sdk.events;

public class PreferencesClickAgreeToAllEvent {
}
