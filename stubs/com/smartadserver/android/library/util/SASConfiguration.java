// Stand-in for Smart AdServer's com.smartadserver.android.library.util.SASConfiguration (the Smart SDK is not served here).
package com.smartadserver.android.library.util;

import com.smartadserver.android.coresdk.util.SCSConfiguration;

/** The display SDK's shared configuration. */
public final class SASConfiguration extends SCSConfiguration {

    private static final SASConfiguration sharedInstance = new SASConfiguration();

    private SASConfiguration() {
    }

    public static SASConfiguration getSharedInstance() {
        return sharedInstance;
    }
}
