// Stand-in for Didomi's io.didomi.sdk.events.ConsentChangedEvent (the Didomi SDK is not served here).
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
