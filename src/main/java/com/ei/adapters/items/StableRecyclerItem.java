package com.ei.adapters.items;

/**
 * A {@link RecyclerItem} whose represented object gives a stable id.
 */
public class StableRecyclerItem extends RecyclerItem {

    /**
     * An object that gives a stable id, derived from its content.
     */
    public interface StableObject {
        long getId();
    }

    public StableRecyclerItem(int viewType, StableObject representedObject, boolean clickable) {
        super(viewType, representedObject, clickable);
    }

    public long getId() {
        return ((StableObject) getRepresentedObject()).getId();
    }
}
