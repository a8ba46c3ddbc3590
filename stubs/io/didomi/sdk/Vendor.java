// Stand-in for Didomi's io.didomi.sdk.Vendor (the Didomi SDK is not served here).
package io.didomi.sdk;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A vendor of the consent notice and the purposes it asks consent for. */
public class Vendor {

    private final String id;
    private final Set<String> purposeIds;

    public Vendor(String id, Set<String> purposeIds) {
        this.id = id;
        this.purposeIds = Collections.unmodifiableSet(new LinkedHashSet<>(purposeIds));
    }

    public String getId() {
        return id;
    }

    public Set<String> getPurposeIds() {
        return purposeIds;
    }
}
