/*
 * Stand-in for the effect filter library's Java side (com.image.tt.JNI), which the first commit
 * calls from ImageStyleProcessor but does not ship. The methods are implemented in C by the
 * stand-in library "cimage-jni" (stubs/native/cimage-jni.c), which EffectActivity loads. Each
 * filter changes the ARGB pixels of the first array in place.
 */
package com.image.tt;

public class JNI {
	public native boolean StyleLomoC(int[] pixels, int width, int height);

	public native boolean StyleGray(int[] pixels, int width, int height);

	public native boolean StyleElegant(int[] pixels, int width, int height);

	public native boolean StyleLomoHDR(int[] pixels, int width, int height);

	public native boolean StyleFilm(int[] pixels, int width, int height);

	/** overlay: the same size as pixels, blended over them. */
	public native boolean StyleLomoBrightRed(int[] pixels, int[] overlay, int width, int height);

	public native boolean StyleFP1(int[] pixels, int[] overlay, int width, int height);

	public native boolean StyleFP2(int[] pixels, int[] overlay, int width, int height);

	/** original: an unchanged copy of pixels; curve: the style's data file, curveLength bytes. */
	public native boolean StyleRouguang(int[] pixels, int[] original, int width, int height,
			byte[] curve, int curveLength);
}
