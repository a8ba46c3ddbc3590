package com.ei.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

/**
 * Base view of a recycler cell. {@link #fillWithItem} keeps the displayed object and forwards the
 * clicks of clickable items to the adapter listener; subclasses override it to fill their views.
 */
public class EIRecyclerCellView extends FrameLayout {

    private Object currentObject;

    public EIRecyclerCellView(Context context) {
        super(context);
    }

    public EIRecyclerCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public void fillWithItem(final RecyclerItem item, RecyclerItem previous, RecyclerItem next,
                             final EIRecyclerViewHolder holder, final EIRecyclerAdapterListener listener) {
        currentObject = item.getRepresentedObject();
        if (item.isClickable() && listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickInternal(item.getRepresentedObject(), holder, item);
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
    }
}
