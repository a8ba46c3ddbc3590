package com.ei.adapters.items;

/**
 * One row of an {@link com.ei.adapters.EIRecyclerViewAdapter}: its view type, the object it displays
 * and whether it reacts to clicks. Special view types: -1500 section, -1502 paging error, -1503 paging loading.
 */
public class RecyclerItem {

    private final int viewType;
    private Object representedObject;
    private boolean clickable;
    private boolean drawDividerAfter = true;

    public RecyclerItem(int viewType, Object representedObject, boolean clickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        this.clickable = clickable;
    }

    public RecyclerItem(int viewType, Object representedObject) {
        this(viewType, representedObject, true);
    }

    public int getViewType() {
        return viewType;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public void setRepresentedObject(Object representedObject) {
        this.representedObject = representedObject;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isDrawDividerAfter() {
        return drawDividerAfter;
    }

    public void setDrawDividerAfter(boolean drawDividerAfter) {
        this.drawDividerAfter = drawDividerAfter;
    }

    /**
     * Applies the separator policy of the list to this item.
     */
    public void setDrawDividerAfterPolicy(boolean drawDividerAfter) {
        setDrawDividerAfter(drawDividerAfter);
    }
}
