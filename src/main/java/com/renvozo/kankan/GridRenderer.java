package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Draws the cells of GridViewSpecial. Thumbnails of the visible rows, and of one row above and
 * below them, are asked from the ProgressListener and kept here; the others are let go. Cell
 * geometry is the grid's: sizes.left and sizes.top are the cell size, sizes.right the gap and
 * sizes.bottom the left margin.
 */
final class GridRenderer {
    private final Handler handler;
    private final Runnable redraw;
    private final MediaBucket album;
    private final ProgressListener loader;
    private final ItemDrawer drawer;
    private final PixelSizes sizes;
    /**
     * Must be above zero: rows and positions are divided and multiplied by it.
     */
    private final int columns;
    private final int width;
    private final Bitmap emptyCell;
    private final int rowHeight;
    private final int rowCount;
    // loaded thumbnails by position; a null value means the load gave nothing
    private final HashMap<Integer, Bitmap> thumbnails = new HashMap<Integer, Bitmap>();
    // the token of the request still out for a position
    private final HashMap<Integer, Object> pending = new HashMap<Integer, Object>();
    private int firstRow = 0;
    private int lastRow = 0;
    private boolean released = false;

    GridRenderer(Handler handler, Runnable redraw, MediaBucket album, ProgressListener loader,
            ItemDrawer drawer, PixelSizes sizes, int columns, int width, Bitmap emptyCell) {
        this.handler = handler;
        this.redraw = redraw;
        this.album = album;
        this.loader = loader;
        this.drawer = drawer;
        this.sizes = sizes;
        this.columns = columns;
        this.width = width;
        this.emptyCell = emptyCell;
        // The gap plus the cell height. For example, a 100 px cell with a 4 px gap gives rows 104
        // px apart.
        this.rowHeight = sizes.right + sizes.top;
        // Rounded up, so a partial last row still counts. For example, 10 items in 3 columns give
        // 4 rows.
        this.rowCount = (album.getCount() + columns - 1) / columns;
    }

    /**
     * Rows [first, last) are on screen. Runs on the UI thread.
     */
    final void setVisibleRows(int first, int last) {
        if (released || (first == firstRow && last == lastRow))
            return;
        firstRow = first;
        lastRow = last;
        // Position window: the visible rows plus one row on each side. For example, rows 2 to 5
        // with 3 columns and 20 items give start 3 and end 18.
        int start = Math.max(first - 1, 0) * columns;
        int end = Math.min(Math.min(last + 1, rowCount) * columns, album.getCount());
        // The loader is told first, so that requests outside the window stop before their tokens
        // are dropped here.
        loader.cancelOutside(this, start, end);
        Iterator<Map.Entry<Integer, Bitmap>> it = thumbnails.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Bitmap> entry = it.next();
            int position = entry.getKey().intValue();
            if (position < start || position >= end) {
                // A null entry is a failed load and has nothing to recycle.
                if (entry.getValue() != null)
                    entry.getValue().recycle();
                it.remove();
            }
        }
        Iterator<Integer> pendingIt = pending.keySet().iterator();
        while (pendingIt.hasNext()) {
            int position = pendingIt.next().intValue();
            // Without its token, a late result for this position fails the token check in
            // onThumbnailLoaded and is recycled.
            if (position < start || position >= end)
                pendingIt.remove();
        }
        // the visible rows first, then the row below and the row above
        requestRange(first * columns, Math.min(last * columns, end));
        requestRange(Math.min(last * columns, end), end);
        requestRange(start, Math.min(first * columns, end));
    }

    private void requestRange(int from, int to) {
        for (int position = from; position < to; position++) {
            Integer key = Integer.valueOf(position);
            // containsKey is used rather than get, so a failed load stored as null is not asked
            // for again.
            if (thumbnails.containsKey(key) || pending.containsKey(key))
                continue;
            MediaFile item = album.getItem(position);
            if (item == null)
                continue;
            // Each request gets a fresh token. onThumbnailLoaded compares tokens by identity, so
            // only the latest request for a position is kept.
            Object token = new Object();
            pending.put(key, token);
            loader.request(item, position, token, this);
        }
    }

    /**
     * The cell at position has changed (e.g. rotated): its thumbnail is loaded again. May be
     * called from any thread.
     */
    final void invalidateItem(final int position) {
        handler.post(new Runnable() {
            public void run() {
                if (released)
                    return;
                Integer key = Integer.valueOf(position);
                Bitmap old = thumbnails.remove(key);
                if (old != null)
                    old.recycle();
                pending.remove(key);
                // It is asked for again only inside the current window; requestRange's upper bound
                // keeps it below the item count.
                if (position >= Math.max(firstRow - 1, 0) * columns
                        && position < Math.min(lastRow + 1, rowCount) * columns)
                    requestRange(position, Math.min(position + 1, album.getCount()));
                redraw.run();
            }
        });
    }

    /**
     * Called on the loader's thread; the bitmap is handed to the UI thread.
     */
    final void onThumbnailLoaded(final int position, final Object token, final Bitmap bitmap) {
        handler.post(new Runnable() {
            public void run() {
                Integer key = Integer.valueOf(position);
                // a released renderer or a request that was dropped meanwhile keeps nothing
                if (released || pending.get(key) != token) {
                    if (bitmap != null)
                        bitmap.recycle();
                    return;
                }
                pending.remove(key);
                thumbnails.put(key, bitmap);
                redraw.run();
            }
        });
    }

    /**
     * After this, the renderer ignores every other call, and results still on their way are
     * recycled when they arrive.
     */
    final void release() {
        released = true;
        loader.cancel(this);
        pending.clear();
        for (Bitmap bitmap : thumbnails.values()) {
            if (bitmap != null)
                bitmap.recycle();
        }
        thumbnails.clear();
    }

    /**
     * Draws the rows that intersect [scrollY, scrollY + height).
     */
    final void draw(Canvas canvas, int height, int scrollY) {
        if (released)
            return;
        // The gap above the first row is subtracted first. For example, with a gap of 4, a row
        // height of 104, scrollY 200 and height 500, rows 1 to 6 are drawn.
        int first = Math.max((scrollY - sizes.right) / rowHeight, 0);
        int last = Math.min((scrollY + height - sizes.right - 1) / rowHeight + 1, rowCount);
        int count = album.getCount();
        for (int row = first; row < last; row++) {
            int y = sizes.right + row * rowHeight;
            for (int column = 0; column < columns; column++) {
                int position = row * columns + column;
                // Every later position is larger, so the rest of the grid is empty.
                if (position >= count)
                    return;
                int x = sizes.bottom + column * (sizes.left + sizes.right);
                // Columns that start past the width are not drawn.
                if (x >= width)
                    break;
                MediaFile item = album.getItem(position);
                if (item == null)
                    continue;
                // The empty cell is drawn under every item, so one whose thumbnail is missing or
                // failed still shows a cell.
                canvas.drawBitmap(emptyCell, x, y, null);
                drawer.drawItemWithBitmap(canvas, item, thumbnails.get(Integer.valueOf(position)),
                        x, y, sizes.left, sizes.top);
            }
        }
    }
}
