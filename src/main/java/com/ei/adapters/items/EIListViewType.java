package com.ei.adapters.items;

/**
 * View types of the rows of an {@link com.ei.adapters.EIListAdapter}; the ordinal is the adapter's item view type.
 */
public enum EIListViewType {
    /** section header */
    VIEW_TYPE_SECTION,
    /** row shown at the end of a list while the next page loads */
    VIEW_TYPE_LOADING,
    /** row shown at the end of a list when loading the next page failed */
    VIEW_TYPE_LOADING_ERROR;

    /**
     * @return whether rows of this type are added by the pagination, not by the list's content
     */
    public boolean isPagingViewType() {
        return this == VIEW_TYPE_LOADING || this == VIEW_TYPE_LOADING_ERROR;
    }
}
