package com.renvozo.kankan;

// Sets the visibility of menu items based on the state of a MediaFile
public interface MenuUpdater {
    /**
     * Updates menu items for the given file.
     */
    public void updateMenu(MediaFile file);
}
