package com.ei.views.recycler;

/**
 * The view types reserved by the com.ei recycler adapters.
 */
public class RecyclerViewType {

    public static final int SECTION = -1500;
    public static final int PAGING_ERROR = -1502;
    public static final int PAGING_LOADING = -1503;

    /**
     * @return true for the paging cells (loading and loading error) appended at the end of a list
     */
    public static boolean isPagingType(int viewType) {
        return viewType == PAGING_ERROR || viewType == PAGING_LOADING;
    }
}
