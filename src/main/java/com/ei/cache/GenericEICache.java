/*
 * Lazily created shared instance holding a single Serializable slot; each setObject call
 * overwrites the previous value.
 */
package com.ei.cache;

import java.io.Serializable;

public class GenericEICache extends EICache {
    private static GenericEICache cache;

    public static GenericEICache getInstance() {
        if (cache == null)
            cache = new GenericEICache();
        return cache;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private GenericEICache() {

    }

    private Serializable obj;

    public Serializable getObject() {
        return obj;
    }

    public void setObject(Serializable obj) {
        this.obj = obj;
    }

}
