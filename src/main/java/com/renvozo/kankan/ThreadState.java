/*
 * Per-thread record kept by ThreadDecodeManager: the allow or cancel state, the Options of a
 * decode in progress, and a thumbnailPending flag that cancelDecode polls.
 */
package com.renvozo.kankan;

import android.graphics.BitmapFactory;

final class ThreadState {
    public DecodeState state;
    public BitmapFactory.Options decodeOptions;
    public boolean thumbnailPending;

    ThreadState() {
        // New records start in ALLOW, so a thread may decode until it is cancelled.
        state = DecodeState.ALLOW;
    }

    @Override
    public final String toString() {
        String s;
        if (state == DecodeState.CANCEL) {
            s = "Cancel";
        } else if (state == DecodeState.ALLOW) {
            s = "Allow";
        } else {
            s = "?";
        }
        return (new StringBuilder()).append("thread state = ").append(s).
                append(", options = ").
                append(decodeOptions).
                toString();
    }
}
