package com.ei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ei.R;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.views.EIDisclosureTableCellView;

/**
 * {@link EIListView} whose {@link EIExpandableListItem} rows expand and collapse with an animation: the
 * expanding_layout view of the cell is shown or hidden while the cell height is animated by the item.
 */
public class EIExpandingListView extends EIListView {

    private static final int SCROLL_DURATION = 300;

    public EIExpandingListView(Context context) {
        super(context);
    }

    public EIExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EIExpandingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expands the row shown by the view, then scrolls so that the expanded row is entirely visible.
     */
    public void expandView(final View view) {
        final EIExpandableListItem item = getExpandableItem(view);
        if (item == null || item.isAnimated()) {
            return;
        }
        final View cellView = getCellView(view);
        final View expandingLayout = cellView.findViewById(R.id.expanding_layout);

        item.setCollapsedHeight(cellView.getHeight());
        if (expandingLayout != null) {
            expandingLayout.setVisibility(View.VISIBLE);
        }
        cellView.measure(MeasureSpec.makeMeasureSpec(cellView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        item.setExpandedHeight(cellView.getMeasuredHeight());
        item.setExpanded(true);

        runAnimation(item, item.getExpandingAnimation(cellView), new Runnable() {
            @Override
            public void run() {
                int overflow = view.getBottom() - getHeight();
                if (overflow > 0) {
                    smoothScrollBy(Math.min(overflow, Math.max(view.getTop(), 0)), SCROLL_DURATION);
                }
            }
        });
    }

    /**
     * Collapses the row shown by the view.
     */
    public void collapseView(View view) {
        collapseView(view, (Runnable) null);
    }

    /**
     * Collapses the row shown by the first view, then expands the row shown by the second one.
     */
    public void collapseView(View viewToCollapse, final View viewToExpand) {
        collapseView(viewToCollapse, new Runnable() {
            @Override
            public void run() {
                expandView(viewToExpand);
            }
        });
    }

    private void collapseView(View view, final Runnable onCollapsed) {
        final EIExpandableListItem item = getExpandableItem(view);
        if (item == null || item.isAnimated()) {
            if (onCollapsed != null) {
                onCollapsed.run();
            }
            return;
        }
        final View cellView = getCellView(view);
        final View expandingLayout = cellView.findViewById(R.id.expanding_layout);

        item.setExpandedHeight(cellView.getHeight());
        if (expandingLayout != null) {
            expandingLayout.setVisibility(View.GONE);
        }
        cellView.measure(MeasureSpec.makeMeasureSpec(cellView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        item.setCollapsedHeight(cellView.getMeasuredHeight());
        // the expanding layout stays shown while the cell shrinks
        if (expandingLayout != null) {
            expandingLayout.setVisibility(View.VISIBLE);
        }
        item.setExpanded(false);

        runAnimation(item, item.getCollapsingAnimation(cellView), new Runnable() {
            @Override
            public void run() {
                if (expandingLayout != null) {
                    expandingLayout.setVisibility(View.GONE);
                }
                if (onCollapsed != null) {
                    onCollapsed.run();
                }
            }
        });
    }

    private void runAnimation(final EIExpandableListItem item, Animator animator, final Runnable onEnd) {
        if (animator == null) {
            onEnd.run();
            requestLayout();
            return;
        }
        item.setAnimated(true);
        setEnabled(false);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                item.setAnimated(false);
                setEnabled(true);
                onEnd.run();
            }
        });
        animator.start();
    }

    private EIExpandableListItem getExpandableItem(View view) {
        if (view == null) {
            return null;
        }
        int position = getPositionForView(view);
        if (position == INVALID_POSITION) {
            return null;
        }
        Object item = getItemAtPosition(position);
        return item instanceof EIExpandableListItem ? (EIExpandableListItem) item : null;
    }

    private static View getCellView(View view) {
        return view instanceof EIDisclosureTableCellView ? ((EIDisclosureTableCellView) view).getEiTableCellView() : view;
    }
}
