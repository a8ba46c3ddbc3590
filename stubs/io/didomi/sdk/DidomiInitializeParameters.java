// Stand-in for Didomi's io.didomi.sdk.DidomiInitializeParameters (the Didomi SDK is not served here).
package io.didomi.sdk;

/** The parameters of Didomi.initialize. */
public class DidomiInitializeParameters {

    public final String apiKey;

    public DidomiInitializeParameters(String apiKey) {
        this.apiKey = apiKey;
    }
}
