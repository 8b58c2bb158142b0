/*
 * Callback interface that tells its implementer which index has been selected.
 */
package com.renvozo.kankan;

public abstract interface ScrollListener {
    public abstract void onSelected(int index);
}
