/*
 * A five-slot bitmap cache keyed by list position, shared by the viewer's loaders and slideshow
 * code. Every public method is synchronized on the cache, so lookups and updates from different
 * threads see one consistent set of slots. A slot whose position is -1 is free; put fills free
 * slots first and otherwise evicts the slot farthest from the new position, recycling its bitmap.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;

public final class BitmapCache
        implements BitmapStore {
    private final CacheEntry slots[] = new CacheEntry[5];
	
	public BitmapCache() {
        super();
        for(int i = 0; i < slots.length; i++)
            slots[i] = new CacheEntry();
    }
	
	/**
	 * Linear scan that returns the first slot whose position equals i, or null when no slot does.
	 */
	private CacheEntry findSlot(int i) {
        CacheEntry cacheentry2 = null;
        CacheEntry acacheentry[] = slots;
        int j = acacheentry.length;
        int k = 0;
        do
        {
            if(k >= j)
                break;
            CacheEntry cacheentry = acacheentry[k];
            if(i == cacheentry.position) {
                cacheentry2 = cacheentry;
                break;
            }
            k++;
        } while(true);
        return cacheentry2;
    }
	
	public final synchronized Bitmap getBitmap(int i) {
        CacheEntry cacheentry = findSlot(i);
        return cacheentry != null ? cacheentry.bitmap : null;
    }
	
	/**
	 * Recycles every held bitmap and frees all slots, so bitmaps handed out earlier by getBitmap
	 * are no longer drawable afterwards.
	 */
	public final synchronized void recycleAll() {
        for(int i = 0; i < slots.length; i++) {
            CacheEntry cacheentry = slots[i];
            if(cacheentry.bitmap != null)
                cacheentry.bitmap.recycle();
            cacheentry.clear();
        }
    }

    /**
     * If the position is already cached, the call changes nothing and the passed bitmap is not
     * stored.
     */
    public final synchronized void put(int i, Bitmap bitmap) {
        if(findSlot(i) == null) {
            // Take a free slot, else evict the entry farthest from the new position
            CacheEntry cacheentry = null;
            CacheEntry acacheentry[] = slots;
            int j = acacheentry.length;
            int l = -1;
            int i1 = 0;
            do {
                if(i1 >= j)
                    break;
                CacheEntry cacheentry2 = acacheentry[i1];
                if(cacheentry2.position == -1) {
                    cacheentry = cacheentry2;
                    break;
                }
                // Example: slots hold 3, 4, 5, 6 and 7, and 10 is added; the distances are 7, 6,
                // 5, 4 and 3, so the slot for 3 is evicted. Ties keep the earlier slot because
                // only a strictly greater distance replaces it.
                int k = Math.abs(i - cacheentry2.position);
                if(k > l) {
                    l = k;
                    cacheentry = cacheentry2;
                }
                i1++;
            } while(true);
            if(cacheentry.bitmap != null)
                cacheentry.bitmap.recycle();
            cacheentry.position = i;
            cacheentry.bitmap = bitmap;
        }
    }
	
	/**
	 * Recycles the bitmap unless an occupied slot still holds that same object, so a caller can
	 * hand back any bitmap without freeing one the cache still serves.
	 */
	public final synchronized void release(Bitmap bitmap) {
        CacheEntry acacheentry[] = slots;
        int i = acacheentry.length;
        for(int j = 0; j < i; j++) {
            CacheEntry cacheentry = acacheentry[j];
            if(cacheentry.position != -1 && cacheentry.bitmap == bitmap)
                return;
        }
        bitmap.recycle();
    }
	
	public final synchronized boolean contains(int i) {
        return findSlot(i) != null;
    }
}
