/*
 * One cache slot: a list position and its bitmap, where position -1 with a null bitmap, set by the
 * constructor and clear(), marks the slot free.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;

public final class CacheEntry {
	
	int position;
    Bitmap bitmap;
	
	public CacheEntry() {
        super();
        clear();
    }
	
	public final void clear() {
        position = -1;
        bitmap = null;
    }
}
