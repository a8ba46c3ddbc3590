package com.evdarix.lib.pdfreader.ui.highlight.tiled;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.ui.zoom.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws, over a zoomed {@link ZoomImageView}, sharp tiles of the visible part of the page(s): when the
 * zoom goes beyond the scale of {@code minLevel}, the visible area is cut into tiles of
 * {@link #TILE_SIZE} pixels rendered at the scale of the smallest level that is at least the zoom
 * (up to {@code maxLevel}). Subclasses render the tiles ({@link #load}) and free them ({@link #unload}).
 * <p>
 * Coordinates are those of the view in its base layout (zoom 1): {@link #offsetX}/{@link #offsetY}
 * is the top left corner of the displayed image, {@link #spacingX}/{@link #spacingY} the size of the
 * image minus the size of the view ({@link #viewWidth}/{@link #viewHeight}).
 */
public abstract class TiledRenderer implements ZoomImageView.Renderer {

    /** Side, in pixels, of a tile bitmap. */
    public static final int TILE_SIZE = 256;

    /** Delay (ms) between redraws while tiles are loading. */
    private static final long LOADING_REDRAW_DELAY = 50L;

    protected final int minLevel;
    protected final int maxLevel;
    protected boolean currentPage;

    protected float viewWidth, viewHeight;
    protected float offsetX, offsetY;
    protected float spacingX, spacingY;

    @Nullable
    protected ZoomImageView zoom;

    @NonNull
    private final List<Tile> tiles = new ArrayList<>();
    @NonNull
    private final Matrix inverse = new Matrix();
    @NonNull
    private final RectF visible = new RectF();
    @NonNull
    private final RectF block = new RectF();
    @NonNull
    private final RectF screen = new RectF();
    @NonNull
    private final Rect screenBounds = new Rect();

    /**
     * @param minLevel    level shown by the image itself (no tiles at or below its scale)
     * @param maxLevel    highest level rendered
     * @param currentPage whether the page is the current one (tiles are only rendered for it)
     */
    public TiledRenderer(int minLevel, int maxLevel, boolean currentPage) {
        this.minLevel = minLevel;
        this.maxLevel = Math.max(minLevel, maxLevel);
        this.currentPage = currentPage;
    }

    /** Zoom scale of the tiles of {@code level}. */
    public static float scaleOf(int level) {
        return ScaleUtils.getScaleFactor(level);
    }

    @Override
    public void attach(@NonNull ZoomImageView zoom) {
        this.zoom = zoom;
    }

    @Override
    public void detach(@NonNull ZoomImageView zoom) {
        removeAllTiles();
        this.zoom = null;
    }

    @NonNull
    public abstract Tile createTile();

    /** Starts rendering {@code tile}; it sets {@code tile.drawable} and clears {@code tile.loading} when done. */
    public abstract void load(@NonNull Tile tile);

    /** Stops the loading of {@code tile} and frees its drawable. */
    public abstract void unload(@NonNull Tile tile);

    /**
     * Width, in the base layout, of the first page of the image: tiles never cross from it to the
     * next page. The whole image width by default.
     */
    public float getScale() {
        return viewWidth + spacingX;
    }

    /** Tiles are only rendered for the current page; the others give theirs back. */
    public void setCurrentPage(boolean currentPage) {
        if (this.currentPage == currentPage) {
            return;
        }
        this.currentPage = currentPage;
        if (!currentPage) {
            removeAllTiles();
        }
        if (zoom != null) {
            zoom.invalidate();
        }
    }

    /** Unloads {@code tile} and forgets it. */
    public void removeTile(@NonNull Tile tile) {
        unload(tile);
        tiles.remove(tile);
    }

    private void discardTile(@NonNull Tile tile) {
        // a rendering in progress calls removeTile() when it lands, to give its bitmap back
        tile.pending = true;
        removeTile(tile);
    }

    private void removeAllTiles() {
        for (Tile tile : new ArrayList<>(tiles)) {
            discardTile(tile);
        }
    }

    private void updateLayout(@NonNull ZoomImageView zoom) {
        ZoomImageView.Attacher attacher = zoom.getAttacher();
        viewWidth = zoom.getWidth();
        viewHeight = zoom.getHeight();
        offsetX = attacher.getLeft();
        offsetY = attacher.getTop();
        spacingX = attacher.getRight();
        spacingY = attacher.getBottom();
    }

    private int levelFor(float scale) {
        for (int level = minLevel + 1; level <= maxLevel; level++) {
            if (scaleOf(level) >= scale) {
                return level;
            }
        }
        return maxLevel;
    }

    @Override
    public void draw(@NonNull ZoomImageView zoom, @NonNull Canvas canvas) {
        updateLayout(zoom);
        final float scale = zoom.getScale();
        final float imageWidth = viewWidth + spacingX;
        final float imageHeight = viewHeight + spacingY;
        if (!currentPage || scale <= scaleOf(minLevel) * 1.01f || imageWidth <= 0 || imageHeight <= 0) {
            removeAllTiles();
            return;
        }

        final int level = levelFor(scale);
        final float tileSide = TILE_SIZE / scaleOf(level);

        // visible part of the image, in base layout coordinates
        final Matrix matrix = zoom.getAttacher().getMatrix();
        if (!matrix.invert(inverse)) {
            return;
        }
        visible.set(0, 0, viewWidth, viewHeight);
        inverse.mapRect(visible);

        // the pages: [offsetX, offsetX + firstWidth] then the rest of the image
        final float firstWidth = Math.min(imageWidth, Math.max(0f, getScale()));
        final float[][] blocks = firstWidth < imageWidth - 0.5f
                ? new float[][]{{offsetX, offsetX + firstWidth}, {offsetX + firstWidth, offsetX + imageWidth}}
                : new float[][]{{offsetX, offsetX + imageWidth}};

        final List<Tile> needed = new ArrayList<>();
        for (int b = 0; b < blocks.length; b++) {
            block.set(blocks[b][0], offsetY, blocks[b][1], offsetY + imageHeight);
            if (!block.intersects(visible.left, visible.top, visible.right, visible.bottom)) {
                continue;
            }
            final int firstColumn = (int) Math.floor((Math.max(visible.left, block.left) - block.left) / tileSide);
            final int lastColumn = (int) Math.floor((Math.min(visible.right, block.right) - block.left - 0.01f) / tileSide);
            final int firstRow = (int) Math.floor((Math.max(visible.top, block.top) - block.top) / tileSide);
            final int lastRow = (int) Math.floor((Math.min(visible.bottom, block.bottom) - block.top - 0.01f) / tileSide);

            canvas.save();
            screen.set(block);
            matrix.mapRect(screen);
            canvas.clipRect(screen);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    Tile tile = findTile(level, b, column, row);
                    if (tile == null) {
                        tile = createTile();
                        tile.level = level;
                        tile.block = b;
                        tile.column = column;
                        tile.row = row;
                        tile.bounds.set(block.left + column * tileSide, block.top + row * tileSide,
                                block.left + (column + 1) * tileSide, block.top + (row + 1) * tileSide);
                        tiles.add(tile);
                        load(tile);
                    }
                    needed.add(tile);
                    final Drawable drawable = tile.drawable;
                    if (drawable != null) {
                        screen.set(tile.bounds);
                        matrix.mapRect(screen);
                        screen.roundOut(screenBounds);
                        drawable.setBounds(screenBounds);
                        drawable.draw(canvas);
                    }
                }
            }
            canvas.restore();
        }

        boolean loading = false;
        for (Tile tile : new ArrayList<>(tiles)) {
            if (!needed.contains(tile)) {
                discardTile(tile);
            } else if (tile.loading) {
                loading = true;
            }
        }
        if (loading) {
            zoom.postInvalidateDelayed(LOADING_REDRAW_DELAY);
        }
    }

    @Nullable
    private Tile findTile(int level, int block, int column, int row) {
        for (Tile tile : tiles) {
            if (tile.level == level && tile.block == block && tile.column == column && tile.row == row) {
                return tile;
            }
        }
        return null;
    }

    /**
     * A square of the image at a level, {@link #TILE_SIZE} pixels once rendered.
     */
    public static class Tile {
        /** Area of the tile in the base layout of the view. */
        @NonNull
        public final RectF bounds = new RectF();
        public int level;
        public int block;
        public int column;
        public int row;
        /** Rendering in progress. */
        public boolean loading = false;
        /** No longer shown: to remove once its rendering lands. */
        public boolean pending = false;
        @Nullable
        public Drawable drawable = null;
    }
}
