/*
 * Declares native methods that take pixel arrays with width and height; one also takes per-region
 * left, top, right and bottom arrays with a count.
 */
package com.mt.mtxx.image;

public class JNI {
    public native void PTAddPuzzleFrame(int[] pixels, int[] mask, int width, int height);
    public native void PTAddPuzzleFrameWhite(int[] pixels, int[] mask, int width, int height);
    public native void PTAddPuzzleFrameAlphaNew(int[] pixels, int width, int height, int[] lefts, int[] tops, int[] rights, int[] bottoms, int count);
}
