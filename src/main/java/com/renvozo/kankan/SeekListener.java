/*
 * Callbacks for setting a scale, a position and an offset, and for resetting them.
 */
package com.renvozo.kankan;

public interface SeekListener {

    public abstract void setScale(float scale);

    public abstract void setPosition(int offset);

    public abstract void reset();

    public abstract void setOffset(int offset);
}
