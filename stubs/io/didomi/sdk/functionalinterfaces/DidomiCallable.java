// Stand-in for Didomi's io.didomi.sdk.functionalinterfaces.DidomiCallable (the Didomi SDK is not served here).
package io.didomi.sdk.functionalinterfaces;

/** A callback run by Didomi.onReady. */
public interface DidomiCallable {

    void call() throws Exception;
}
