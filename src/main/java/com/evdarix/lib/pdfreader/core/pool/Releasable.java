package com.evdarix.lib.pdfreader.core.pool;

/**
 * An object holding resources (bitmaps, renderers) that must be freed once it is no longer shown.
 */
public interface Releasable {

    void release();
}
