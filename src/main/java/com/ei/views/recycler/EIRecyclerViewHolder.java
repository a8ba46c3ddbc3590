package com.ei.views.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ei.adapters.EIRecyclerViewAdapter;

/**
 * Holder of an {@link EIRecyclerCellView}. A sticky section cell is wrapped in a container so that the
 * sticky section handler can move the cell out of the list and back.
 */
public class EIRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final EIRecyclerCellView cellView;
    private final EIRecyclerViewAdapter adapter;

    public EIRecyclerViewHolder(EIRecyclerCellView cellView, EIRecyclerViewAdapter adapter, boolean sticky) {
        super(sticky ? wrap(cellView) : cellView);
        this.cellView = cellView;
        this.adapter = adapter;
    }

    private static View wrap(EIRecyclerCellView cellView) {
        FrameLayout container = new FrameLayout(cellView.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(cellView);
        return container;
    }

    public EIRecyclerCellView getCellView() {
        return cellView;
    }

    public EIRecyclerViewAdapter getAdapter() {
        return adapter;
    }
}
