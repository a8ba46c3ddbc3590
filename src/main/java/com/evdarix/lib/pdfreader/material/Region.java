/*
 * Groups the hotspots of one page, keeping the owning page, its page number and a count fixed at
 * construction.
 */
package com.evdarix.lib.pdfreader.material;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class Region {

    @NonNull
    private final List<Hotspot>               hotspots = new ArrayList<>();
    @NonNull
    private final Page2                     page;

    private final int                       pageNumber;
    private final int                       count;

    public Region (@NonNull Page2 page, int pageNumber, int count) {
        this.page       = page;
        this.pageNumber = pageNumber;
        this.count      = count;
    }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addHotspot(@NonNull Hotspot hotspot)
    {
        this.hotspots.add(hotspot);
    }
}
