/*
 * When run, asks the grid view to redraw itself by invalidating it.
 */
package com.renvozo.kankan;

final class GridInvalidateRunnable implements Runnable {

    final GridViewSpecial grid;

    GridInvalidateRunnable(GridViewSpecial grid) {
        this.grid = grid;
    }

    public final void run() {
        grid.invalidate();
    }
}
