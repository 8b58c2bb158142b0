/*
 * Callback interface that reports a changed int index to its implementer.
 */
package com.renvozo.kankan;

public abstract interface IndexListener {
    public abstract void onChanged(int index);
}
