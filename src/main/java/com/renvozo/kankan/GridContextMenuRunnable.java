/*
 * When run, clears a touch-state flag on the grid and opens its context menu.
 */
package com.renvozo.kankan;

final class GridContextMenuRunnable implements Runnable {

    /**
     * Outer field.
     */
    final GridViewSpecial grid;

    GridContextMenuRunnable(GridViewSpecial grid) {
        this.grid = grid;
    }

    public final void run() {
        // Only the 2 bit is cleared and the other bits keep their values; for example, 3 becomes
        // 1.
        grid.touchState = grid.touchState &~ 2;
        grid.showContextMenu();
    }
}
