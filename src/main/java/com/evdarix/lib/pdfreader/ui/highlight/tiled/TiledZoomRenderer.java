/*
 * Loads page tiles for a zoomable page view by queueing each tile in a shared object pool, then
 * rendering its patch of the page into a pooled bitmap on the render manager's thread. load marks
 * a tile as loading and schedules it. When the pool reports ready, renderTile works out which page
 * the tile covers and the size and offset of the patch, and posts a TileLoader that acquires a
 * bitmap and starts rendering. A finished render gives the tile a drawable, and unload cancels
 * queued work and hands the bitmap back to the pool. Both pools are static and shared by every
 * instance.
 */
package com.evdarix.lib.pdfreader.ui.highlight.tiled;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.cache.BitmapPool;
import com.evdarix.lib.pdfreader.core.pool.ObjectPool;
import com.evdarix.lib.pdfreader.core.render.RenderManager;
import com.evdarix.lib.pdfreader.core.render.callback.RenderCallback;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.ui.page.PageView;
import com.evdarix.lib.pdfreader.ui.zoom.view.ZoomImageView;

public class TiledZoomRenderer extends TiledRenderer {

    @NonNull
    private static final String tag = "a";

    /**
     * Created lazily by getPool and shared by all instances.
     */
    @Nullable
    private static ObjectPool pool;

    /**
     * Square tile bitmaps in RGB_565, two bytes per pixel and no alpha. clearBitmapCache clears
     * and drops the pool, and the next getBitmapCache call builds a new one.
     */
    @Nullable
    private static BitmapPool bitmapCache;

    /**
     * Set in attach; while it is null, renderTile and getPageForTile do nothing.
     */
    @Nullable
    private PageView zoomView;

    /**
     * Lets the inner loader classes reach the view; returns null before attach.
     */
    public static PageView getZoomView(TiledZoomRenderer instance) {
        return instance.zoomView;
    }

    public static void clearBitmapCache() {
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    @NonNull
    public static BitmapPool getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapPool(TiledRenderer.TILE_SIZE, TiledRenderer.TILE_SIZE, Bitmap.Config.RGB_565);
        }
        return bitmapCache;
    }

    @NonNull
    public static ObjectPool getPool() {
        if (pool == null) {
            pool = new ObjectPool();
        }
        return pool;
    }

    @Override
    public void attach(@NonNull ZoomImageView zoom) {
        // Only a PageView exposes the first and second pages that the tile layout needs; any other
        // view throws.
        if (!(zoom instanceof PageView)) {
            throw new IllegalStateException("PdfTiledZoomRenderer should only be used with PdfZoomView.");
        } else {
            zoomView = (PageView) zoom;
            super.attach(zoom);
        }
    }

    @Override
    @NonNull
    public TiledRenderer.Tile createTile() {
        return new TiledZoomRenderer.TileHighlight();
    }

    /**
     * For a two-page spread, returns the on-screen width of the first page: the page heights are
     * made equal, then both pages are fitted side by side into the view. E.g. pages of 600x800 and
     * 600x400 give bW 1200, and in a 1000x800 view s = min(1000/1800, 1) ≈ 0.556, so the result is
     * about 333. renderTile and getPageForTile repeat this calculation and must stay identical to
     * it.
     */
    @Override
    public float getScale() {
        if(zoomView != null && zoomView.hasSecondPage()) {
            float aW = zoomView.getFirstPage().getWidth();
            float aH = zoomView.getFirstPage().getHeight();
            assert(zoomView.getSecondPage() != null);
            float bW = zoomView.getSecondPage().getWidth();
            float bH = zoomView.getSecondPage().getHeight();
            // The shorter page is scaled to the taller height. If the first page is shorter both
            // its sides grow; otherwise only the second page's width is used later, so only that
            // is scaled.
            if (aH < bH) {
                float ratio = bH / aH;
                aW *= ratio;
                aH *= ratio;
            } else if (aH > bH) {
                bW *= aH / bH;
            }

            float s = Math.min(viewWidth / (aW + bW), viewHeight / aH);
            return s * aW;

        } else {
            return super.getScale();
        }
    }

    @Override
    public void load(@NonNull TiledRenderer.Tile tile) {
        // The loading flag keeps a tile from being queued twice; unload and a finished render
        // clear it.
        if (!tile.loading) {
            tile.loading = true;
            this.scheduleTile((TiledZoomRenderer.TileHighlight)tile);
        }

    }

    @Override
    public void unload(@NonNull TiledRenderer.Tile tile) {
        // Every tile is a TileHighlight, because createTile creates only that type.
        TiledZoomRenderer.TileHighlight holder = (TiledZoomRenderer.TileHighlight)tile;
        if (holder.loadCallback != null) {
            holder.loadCallback.onCancel();
        }

        if (tile.drawable != null) {
            final Bitmap prevTile = ((BitmapDrawable) tile.drawable).getBitmap();
            tile.drawable = null;
            if (zoomView != null) {
                // The bitmap goes back to the pool on the render handler, the same thread where
                // TileLoader acquires bitmaps, so acquire and release run on one thread.
                RenderManager.get(zoomView.getContext()).getRenderer().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TiledZoomRenderer.getBitmapCache().release(prevTile);
                    }
                });
            }
        }

        // Clearing the flag lets a later load schedule the tile again.
        tile.loading = false;
    }

    /**
     * The listener is stored on the tile so unload can cancel it. onCancel and onExpire drop that
     * reference before passing on to the pool's own handling, and a completed render ends in
     * onExpire.
     */
    public void scheduleTile(@NonNull final TiledZoomRenderer.TileHighlight tile) {

        tile.loadCallback = new ObjectPool.Listener() {
            @Override
            public void onCancel() {
                tile.loadCallback = null;
                super.onCancel();
            }

            @Override
            public void onExpire() {
                tile.loadCallback = null;
                super.onExpire();
            }

            @Override
            public void onReady() {
                TiledZoomRenderer.this.renderTile(tile, new Runnable() {
                    @Override
                    public void run() {
                        onExpire();
                    }
                });
            }
        };
        getPool().enqueue(tile.loadCallback);
    }

    /**
     * Returns without running onDone when no view is attached. scale is the zoom factor of the
     * tile's level, and page sizes and patch offsets are view pixels multiplied by it. For the
     * second page of a spread, aW is subtracted so the offset starts at that page; e.g. viewWidth
     * 1000, aW 333, bW 667, no spacing or offset, scale 2 and a tile starting at 400 give a page
     * width of 1334 and patchX 134.
     */
    public void renderTile(TiledZoomRenderer.TileHighlight highlight, Runnable onDone) {
        if (this.zoomView == null) {
            return;
        }

        Page2 page = getPageForTile(highlight);
        float scale = TiledRenderer.scaleOf(highlight.level);
        int pageSizeX;
        int pageSizeY;
        int patchX;
        int patchY;
        if (zoomView.hasSecondPage()) {
            float aW = zoomView.getFirstPage().getWidth();
            float aH = zoomView.getFirstPage().getHeight();
            assert(zoomView.getSecondPage() != null);
            float bW = zoomView.getSecondPage().getWidth();
            float bH = zoomView.getSecondPage().getHeight();
            if (aH < bH) {
                float ratio = bH / aH;
                aW *= ratio;
                aH *= ratio;
            } else if (aH > bH) {
                bW *= aH / bH;
            }

            float s = Math.min(viewWidth / (aW + bW), viewHeight / aH);
            aW *= s;
            bW *= s;

            if (page == zoomView.getFirstPage()) {
                // The first page gets the view width minus the second page's width.
                pageSizeX = Math.round((viewWidth - bW + spacingX) * scale);
                pageSizeY = Math.round((viewHeight + spacingY) * scale);
                patchX = Math.round((highlight.bounds.left - offsetX) * scale);
                patchY = Math.round((highlight.bounds.top - offsetY) * scale);

            } else {
                pageSizeX = Math.round((viewWidth - aW + spacingX) * scale);
                pageSizeY = Math.round((viewHeight + spacingY) * scale);
                patchX = Math.round((highlight.bounds.left - offsetX - aW) * scale);
                patchY = Math.round((highlight.bounds.top - offsetY) * scale);
            }

        } else {
            pageSizeX = Math.round((viewWidth + spacingX) * scale);
            pageSizeY = Math.round((viewHeight + spacingY) * scale);
            patchX = Math.round((highlight.bounds.left - offsetX) * scale);
            patchY = Math.round((highlight.bounds.top - offsetY) * scale);
        }

        // The actual rendering is posted to the render manager's handler instead of being done
        // here.
        RenderManager.get(zoomView.getContext()).getRenderer().getHandler().post(new TileLoader(highlight, onDone, page, pageSizeX, pageSizeY, patchX, patchY));
    }

    /**
     * Returns null when no view is attached, and the first page for a single page. In a spread the
     * split is at aW + offsetX; e.g. aW 333, offsetX 0 and a tile from 256 to 512, whose center is
     * 384, pick the second page.
     */
    @Nullable
    public Page2 getPageForTile(TiledRenderer.Tile tile) {

        if (this.zoomView == null) {
            return null;
        }

        Page2 page = zoomView.getFirstPage();
        if (zoomView.hasSecondPage()) {
            float aW = zoomView.getFirstPage().getWidth();
            float aH = zoomView.getFirstPage().getHeight();
            assert(zoomView.getSecondPage() != null);
            float bW = zoomView.getSecondPage().getWidth();
            float bH = zoomView.getSecondPage().getHeight();
            if (aH < bH) {
                float ratio = bH / aH;
                aW *= ratio;
                aH *= ratio;
            } else if (aH > bH) {
                bW *= aH / bH;
            }

            float s = Math.min(viewWidth / (aW + bW), viewHeight / aH);
            aW *= s;

            // Tiles whose center lies past the first page belong to the second page.
            float aConst = (tile.bounds.left + tile.bounds.right) * 0.5F;
            if (aConst > aW + offsetX) {
                page = zoomView.getSecondPage();
            }
        }

        return page;
    }

    public TiledZoomRenderer(int width, int height, boolean scrolling) {
        super(width, height, scrolling);
    }

    public static class TileHighlight extends TiledRenderer.Tile {
        /**
         * Non-null while the tile waits in the pool or is being rendered.
         */
        public ObjectPool.Listener loadCallback = null;

        public TileHighlight() {
        }
    }

    /**
     * Acquires a tile bitmap and renders the page patch into it on the render thread.
     */
    class TileLoader implements Runnable {

        final TiledZoomRenderer.TileHighlight highlight;
        final Runnable onDone;
        final Page2 page;
        final int width;
        final int height;
        final int left;
        final int top;

        TileLoader(TiledZoomRenderer.TileHighlight highlight, Runnable onDone, Page2 page, int width, int height, int left, int top) {
            this.highlight = highlight;
            this.onDone = onDone;
            this.page = page;
            this.width = width;
            this.height = height;
            this.left = left;
            this.top = top;
        }

        /**
         * On OutOfMemoryError the whole bitmap pool is cleared and renderTile is retried one
         * second later, which works out page and patch again from the current layout. With no page
         * nothing is rendered.
         */
        @Override
        public void run() {
            Bitmap pageBitmap = null;

            try {
                pageBitmap = TiledZoomRenderer.getBitmapCache().acquire();
            } catch (OutOfMemoryError e) {
                TiledZoomRenderer.getBitmapCache().clear();
                System.gc();
                RenderManager.get(TiledZoomRenderer.getZoomView(TiledZoomRenderer.this).getContext())
                        .getRenderer()
                        .getHandler()
                        .postDelayed(new TileLoader.RetryRunnable(), 1000L);
                return;
            }
            if (this.page != null) {
                RenderManager.get(TiledZoomRenderer.getZoomView(TiledZoomRenderer.this).getContext())
                        .render(this.page, this.width, this.height, this.left, this.top, pageBitmap,  new TileLoadCallback());
            }
        }

        class RetryRunnable implements Runnable {
            @Override
            public void run() {
                renderTile(TileLoader.this.highlight, TileLoader.this.onDone);
            }
        }

        class TileLoadCallback implements RenderCallback {
            @Override
            public void onStart(Bitmap bitmap) {
            }

            @Override
            public void onRendered(Bitmap bitmap) {
                // Runs once the patch is in the bitmap. The tile gets its drawable and loses its
                // loading flag, a tile flagged pending goes to removeTile, and onDone lets the
                // pool listener expire.
                TileLoader.this.highlight.drawable = new BitmapDrawable(getZoomView(TiledZoomRenderer.this).getResources(), bitmap);
                TileLoader.this.highlight.loading = false;
                if (TileLoader.this.highlight.pending) {
                    TiledZoomRenderer.this.removeTile(TileLoader.this.highlight);
                }

                TileLoader.this.onDone.run();
            }
        }
    }

}
