/*
 * Pages through the reader's material with a ViewPager, creating a PageView for each position in
 * either single-page or two-page mode. In two-page mode position 0 shows the first page alone and
 * each later position p shows items 2p−1 and 2p; toItemIndex and toPagePosition convert between
 * the two numberings. Live PageViews are tracked in pageViews so page changes, zoom resets and
 * release reach every instantiated view, and the adapter removes and releases each view it
 * destroys.
 */
package com.evdarix.lib.pdfreader.ui.pager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.stats.StatsListener;
import com.evdarix.lib.pdfreader.ui.page.PageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PagerView extends ViewPager {

    @NonNull
    private final PdfReader reader;
    private final boolean twoPage;
    @NonNull
    private final Set<PageView> pageViews = new HashSet<>();
    /**
     * Copy of the material's pages, used for the position count and index bounds.
     */
    private List<Object> items = new ArrayList<>();
    @NonNull
    private static final String TAG = "a";

    public PagerView(@NonNull Context context, @NonNull PdfReader reader, boolean twoPage, int index) {
        super(context);

        this.twoPage = twoPage;
        this.reader = reader;

        init(index);
    }

    private void init(final int index) {
        if (reader.getMaterial() == null) {
            return;
        }
        items.addAll(Arrays.asList(reader.getMaterial().getPages()));
        setBackgroundColor(Color.BLACK);
        // Keeps two positions on each side alive, so their views stay in pageViews.
        setOffscreenPageLimit(2);

        // 5 dp gap between positions, converted to pixels with the display density.
        setPageMargin(Math.round(DisplayUtils.getMetrics().density * 5f));

        setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                PageView pageView = (PageView) object;
                pageViews.remove(pageView);
                container.removeView(pageView);
                pageView.release();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Page2 page = reader.getMaterial().getPageAt(toItemIndex(position));
                Page2 page2 = reader.getMaterial().getPageAt(toItemIndex(position) + 1);

                // Position 0 in two-page mode always gets a single page; later positions pair two
                // pages only when both exist, otherwise they fall back to whichever page is
                // present.
                if (twoPage && position > 0 && page != null && page2 != null)
                {
                    PageView pageView  = new PageView(getContext(), reader, page, page2);
                    pageView.setTag("item:" + position);
                    container.addView(pageView);
                    pageViews.add(pageView);
                    return pageView;
                }
                else if (page != null)
                {
                    PageView pageView  = new PageView(getContext(), reader, page);
                    pageView.setTag("item:" + position);
                    container.addView(pageView);
                    pageViews.add(pageView);
                    return pageView;
                }
                else if (page2 != null)
                {
                    PageView pageView  = new PageView(getContext(), reader, page2);
                    // The trailing 1 in this tag means getCurrentZoomView does not match this
                    // view.
                    pageView.setTag("item:" + position + "1");
                    container.addView(pageView);
                    pageViews.add(pageView);
                    return pageView;
                }

                return new PageView(getContext(), reader, Page2.createEmpty(reader.getMaterial()));
            }

            @Override
            public int getCount() {
                // Example: 10 pages in two-page mode give 6 positions, the lone first page plus
                // five pairs.
                return twoPage ? items.size() / 2 + 1 : items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        setCurrentItem(toPagePosition(index));
    }

    /**
     * Example, two-page: item indexes 0, 1, 2, 3, 4 map to positions 0, 1, 1, 2, 2, so both pages
     * of a pair land on the same position.
     */
    public int toPagePosition(int itemIndex) {
        if (twoPage)
        {
            return (itemIndex + 1) / 2;
        }
        else
        {
            return itemIndex;
        }
    }

    public boolean isTwoPage() {
        return twoPage;
    }

    /**
     * Inverse of toPagePosition: returns the left item of a pair (2p − 1), 0 for position 0 or
     * below, and clamps positions past the end to items.size() in two-page mode or the last index
     * in single-page mode.
     */
    public int toItemIndex(int pagePosition) {
        if (reader.getMaterial() == null) {
            return 0;
        }
        if (twoPage)
        {
            if (pagePosition <= 0)
            {
                return 0;
            }
            else if (pagePosition > items.size() / 2)
            {
                return items.size();
            }
            else
            {
                return pagePosition * 2 - 1;
            }
        }
        else
        {
            if (pagePosition <= 0)
            {
                return 0;
            }
            else
            {
                return pagePosition > (items.size() - 1) ? items.size() - 1 : pagePosition;
            }
        }
    }

    public void setPage(int index, boolean smoothScroll) {
        setCurrentItem(toPagePosition(index), smoothScroll);
    }

    /**
     * Reports 1-based page numbers to the stats listener, plus the following number in two-page
     * mode, then refreshes the renderers of every tracked view.
     */
    public void notifyPageChanged(@NonNull Page2 page) {
        int pageIndex = page.getIndex();

        StatsListener statsListener = reader.getStatsListener();
        if (statsListener != null) {
            statsListener.onMoveToPageNumber(reader, page.getIndex() + 1);
            if (isTwoPage()) {
                statsListener.onMoveToPageNumber(reader, page.getIndex() + 2);
            }
        }

        for (PageView pageView : pageViews) {
            pageView.updateRenderers(pageIndex);
        }
    }

    /**
     * Resets zoom without animation on zoomed views whose left edge is more than one pager width
     * from the scroll position. Example: width 1000, scrollX 2000, view left 4000 gives offset
     * 2000, so that view is reset.
     */
    public void resetOffscreenZoom() {
        for (PageView pageView : pageViews) {
            if (pageView.getScale() > 1f) {
                float offset = pageView.getLeft() - getScrollX();
                if (offset < -getWidth() || offset > getWidth()) {
                    pageView.setScale(1f, false);
                }
            }
        }
    }

    /**
     * Releases every tracked view and empties the set; release() returns early on a view that was
     * already released.
     */
    public void releaseViews() {
        for (PageView pageView : pageViews) {
            pageView.release();
        }
        pageViews.clear();
    }

    /**
     * Finds the view of the current position by its item tag, which both paired and single-page
     * views use.
     */
    @Nullable
    public PageView getCurrentZoomView() {
        return findViewWithTag("item:" + getCurrentItem());
    }
}
