// Stand-in for Piano Analytics' io.piano.analytics.Event (the Piano SDK is not served here).
package io.piano.analytics;

import java.util.HashMap;
import java.util.Map;

/** An analytics event: a name and its properties. */
public final class Event {

    private final String name;
    private final Map<String, Object> data;

    public Event(String name, Map<String, Object> data) {
        this.name = name;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, Object>();
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
