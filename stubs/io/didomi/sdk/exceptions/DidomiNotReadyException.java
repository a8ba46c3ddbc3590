// Stand-in for Didomi's io.didomi.sdk.exceptions.DidomiNotReadyException (the Didomi SDK is not served here).
package io.didomi.sdk.exceptions;

/** Thrown by the Didomi calls that need the SDK to be initialized (ready) first. */
public class DidomiNotReadyException extends Exception {

    public DidomiNotReadyException() {
        super("Didomi SDK is not ready. Call this method after the onReady callback has been called.");
    }
}
