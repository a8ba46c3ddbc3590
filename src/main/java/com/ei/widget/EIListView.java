/*
 * Draws a list with a pinned section header painted over its rows, along with per-item dividers
 * and scrolling from one section to the next. A caller hands in the header view through
 * setStickyHeaderView and a vertical offset through setStickyHeaderBitmapTopOffset. Each
 * dispatchDraw then paints the rows, hides the real header view once its drawing cache holds
 * pixels, and paints that cache at the top, clipped and shifted up by the offset, over a
 * background. That background is the fragment's sticky-section drawable, else the list's own
 * background, else the activity view's background. setStickyHeader composites a passed bitmap over
 * the same choice into a copy it keeps.
 */
package com.ei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.WrapperListAdapter;

import com.ei.adapters.EIListAdapter;
import com.ei.controls.fragments.templates.EIListFragmentTemplate;

public class EIListView extends IndexableListView {

    /**
     * Composited copy built by setStickyHeader and returned by getStickyHeader; the previous copy
     * is recycled whenever a new one is set.
     */
    private Bitmap stickyHeaderBitmap;
    /**
     * Pixels by which the painted header is shifted up and cut short at the bottom; 0 draws it
     * whole.
     */
    private int stickyHeaderBitmapTopOffset;
    /**
     * Set when a new header view arrives and cleared on the first frame that finds its drawing
     * cache, so the view is hidden once per header.
     */
    private boolean bitmapNeedsRefresh = false;
    private View stickyHeaderView;
    private final Paint paint = new Paint();
    /**
     * While true the pinned header is not painted; setStickyHeaderView resets it to false.
     */
    private boolean overScroll = false;
    /**
     * Supplies the preferred header background and, failing that, the activity view whose
     * background is the last choice; may stay null.
     */
    private EIListFragmentTemplate fragment = null;

    public EIListView(Context context) {
        super(context);
    }

    public EIListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public EIListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);  // Do the original piece that displays the regular list/data

        if (stickyHeaderView != null) {
            if (bitmapNeedsRefresh) {
                // While the cache is null the flag stays set, so this check repeats on each later
                // frame.
                if (stickyHeaderView.getDrawingCache() != null) {
                    bitmapNeedsRefresh = false;
                    Bitmap bitmap = stickyHeaderView.getDrawingCache();
                    if (bitmap != null) {
                        if ((bitmap.getWidth() > 0) && (bitmap.getHeight() > 0)) {
                            // An empty cache leaves the view visible; once the cache has pixels
                            // the real view is hidden, so only the copy painted below is seen.
                            stickyHeaderView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

        // Skipped when the cache is missing or recycled, since drawing a recycled bitmap throws,
        // and while overScroll is set.
        if ((stickyHeaderView != null) && (stickyHeaderView.getDrawingCache() != null) && (!stickyHeaderView.getDrawingCache().isRecycled()) && (!overScroll)) {

            int w = stickyHeaderView.getMeasuredWidth();
            int h = stickyHeaderView.getMeasuredHeight();

            // save and restore bracket the clip and shift so they do not carry over into later
            // drawing on this canvas.
            canvas.save();

            // Adjust the Clipping/Translation parameters so Canvas allows Bitmap to paint properly, and clips off the portion not needed
            canvas.clipRect(0, 0, w, h - stickyHeaderBitmapTopOffset);
            // Example: with h = 80 and offset 20 the clip keeps screen rows 0 to 59 and the shift
            // moves the cache up 20, so bitmap rows 20 to 79 fill that space and the top 20 are
            // cut off.
            canvas.translate(0, -stickyHeaderBitmapTopOffset);

            // Adjust the background
            if (getFragment() != null && getFragment().getBackgroundForStickySection()  != null) {
                // The background is sized to getClipBounds, which is in the shifted coordinates
                // (20 to 80 in the example above), so it sits exactly under the visible part of
                // the bitmap.
                Drawable background = getFragment().getBackgroundForStickySection();
                Rect originalBounds = background.getBounds();
                background.setBounds(canvas.getClipBounds());
                background.draw(canvas);
                background.setBounds(originalBounds);
            } else if (getBackground() != null) {
                // Second choice: the list's own background.
                Drawable bg = getBackground();
                Rect originalBounds = bg.getBounds();
                bg.setBounds(canvas.getClipBounds());
                bg.draw(canvas);
                bg.setBounds(originalBounds);
            } else if (getFragment() != null && getFragment().getEIActivityView() != null && getFragment().getEIActivityView().getBackground() != null) {
                // Last choice: the activity view's background; if none of the three applies, the
                // bitmap is drawn with nothing behind it.
                Drawable background = getFragment().getEIActivityView().getBackground();
                Rect originalBounds = background.getBounds();
                background.setBounds(canvas.getClipBounds());
                background.draw(canvas);
                background.setBounds(originalBounds);
            }

            // Adjust the Bitmap
            canvas.drawBitmap(stickyHeaderView.getDrawingCache(), 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Prefers the drawable the adapter returns for this item index, also when the adapter is
     * wrapped by a WrapperListAdapter; a null from the adapter, or an adapter of another type,
     * falls back to the list's default divider.
     */
    public void drawDivider(Canvas canvas, Rect bounds, int itemIndex) {
        Drawable divider = null;

        if (getAdapter() instanceof EIListAdapter) {
            divider = ((EIListAdapter) getAdapter()).getDividerDrawableAtIndex(itemIndex);
        }  else if ((getAdapter() instanceof WrapperListAdapter) && (((WrapperListAdapter) getAdapter()).getWrappedAdapter() instanceof EIListAdapter)) {
            divider = ((EIListAdapter) ((WrapperListAdapter) getAdapter()).getWrappedAdapter()).getDividerDrawableAtIndex(itemIndex);
        }

        if (divider == null) {
            divider = getDivider();  // Use the default
        }

        divider.setBounds(bounds);
        divider.draw(canvas);

    }

    /**
     * Builds a new bitmap the size and config of the one passed, paints the chosen background into
     * it and the passed bitmap over it; the passed bitmap itself is not kept, and passing null
     * just drops the header.
     */
    public void setStickyHeader(Bitmap bitmap) {
        if (stickyHeaderBitmap != null) {
            stickyHeaderBitmap.recycle();  // Recycle any existing Bitmap
        }
        if (bitmap != null) {  // bitmap variable passed in was not null, proceed to draw to stickyHeaderBitmap
            stickyHeaderBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas c = new Canvas(stickyHeaderBitmap);
            if (getFragment() != null && getFragment().getBackgroundForStickySection() != null) {
                Drawable bg = getFragment().getBackgroundForStickySection();
                // Drawn with the drawable's current bounds, unlike dispatchDraw, which sizes the
                // background to the clip.
                bg.draw(c);
            } else if (getBackground() != null) {
                Drawable background = getBackground();
                background.draw(c);
            } else if (getFragment() != null && getFragment().getEIActivityView() != null && getFragment().getEIActivityView().getBackground() != null) {
                Drawable background = getFragment().getEIActivityView().getBackground();
                background.draw(c);
            }
            c.drawBitmap(bitmap, 0, 0, paint);
        } else {
            stickyHeaderBitmap = bitmap;
        }
    }

    /**
     * Re-arms the one-time hiding step in dispatchDraw and clears overScroll so the new header is
     * painted on the next frame.
     */
    public void setStickyHeaderView(View view) {
        stickyHeaderView = view;
        overScroll = false;
        bitmapNeedsRefresh = true;
    }

    /**
     * Unwraps a wrapped adapter, asks it for the next section's position and smooth-scrolls that
     * position to the top edge; -1 means there is none and nothing moves. The adapter must be an
     * EIListAdapter, directly or wrapped.
     */
    public void showNextSection() {
        int nextAdapterId = ((EIListAdapter) (getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) getAdapter()).getWrappedAdapter() : getAdapter())).getNextSectionId();
        if (nextAdapterId == -1)      return;
        smoothScrollToPositionFromTop(nextAdapterId, 0);
    }

    /**
     * Same as showNextSection but for the previous section.
     */
    public void showPreviousSection() {
        int previousAdapterId = ((EIListAdapter) (getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) getAdapter()).getWrappedAdapter() : getAdapter())).getPreviousSectionId();
        if (previousAdapterId == -1)      return;
        smoothScrollToPositionFromTop(previousAdapterId, 0);
    }


    // Getters/Setters

    public EIListFragmentTemplate getFragment() {
        return fragment;
    }

    public Bitmap getStickyHeader() {
        return stickyHeaderBitmap;
    }

    public int getStickyHeaderBitmapTopOffset() {
        return stickyHeaderBitmapTopOffset;
    }

    public View getStickyHeaderView() {
        return stickyHeaderView;
    }

    public void setFragment(EIListFragmentTemplate listFragmentTemplate) {
        this.fragment = listFragmentTemplate;
    }

    /**
     * Read on every dispatchDraw, so a new value shows the next time the list draws.
     */
    public void setStickyHeaderBitmapTopOffset(int offset) {
        stickyHeaderBitmapTopOffset = offset;
    }
}
