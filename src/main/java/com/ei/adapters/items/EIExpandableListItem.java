package com.ei.adapters.items;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of an {@link com.ei.adapters.EIListAdapter} whose cell shows or hides its expanding_layout view.
 * The item keeps the expanded state and the heights of its cell in both states; the height change of the cell
 * is animated by {@link #getExpandingAnimation(View)} and {@link #getCollapsingAnimation(View)}.
 */
public class EIExpandableListItem extends EIListItem {

    private boolean expanded = false;
    private boolean animated = false;
    private int collapsedHeight;
    private int expandedHeight;

    public EIExpandableListItem(EIListViewType viewType, Object representedObject, boolean clickable) {
        super(viewType, representedObject, clickable);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * @return whether an expanding or collapsing animation of the cell is running
     */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    /**
     * @return the animation bringing the cell from its collapsed height to its expanded height
     */
    public Animator getExpandingAnimation(View cellView) {
        return getHeightAnimation(cellView, collapsedHeight, expandedHeight);
    }

    /**
     * @return the animation bringing the cell from its expanded height to its collapsed height
     */
    public Animator getCollapsingAnimation(View cellView) {
        return getHeightAnimation(cellView, expandedHeight, collapsedHeight);
    }

    /**
     * Animates the height of the view between the two values; the view wraps its content again at the end.
     */
    private Animator getHeightAnimation(final View view, int fromHeight, int toHeight) {
        if (view == null) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofInt(Math.max(fromHeight, 0), Math.max(toHeight, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setViewHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setViewHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        return animator;
    }

    private static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
