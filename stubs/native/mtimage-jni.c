/*
 * Replacement for the native library "mtimage-jni" (the class com.mt.mtxx.image.JNI), which the
 * collage screens load but the first commit does not ship. Its three routines do what their
 * callers in PuzzleBitmapUtils expect (PuzzleRenderer, PuzzleFrameBuilder):
 *  - PTAddPuzzleFrame: lays the frame layer over the tiled texture; white or transparent frame
 *    pixels take the texture, partly transparent ones are blended over it;
 *  - PTAddPuzzleFrameWhite: the same for an opaque frame layer (RGB_565), keyed on pure white;
 *  - PTAddPuzzleFrameAlphaNew: makes the n cell rectangles (left x, top y, right r, bottom b)
 *    fully transparent, so the cell pictures drawn beneath show through.
 * Pixels are Android colour ints (0xAARRGGBB, not premultiplied).
 */
#include <jni.h>

#define WHITE_RGB 0x00FFFFFF

static jint blend(jint frame, jint texture) {
	unsigned int f = (unsigned int) frame, t = (unsigned int) texture;
	unsigned int a = f >> 24, ta = t >> 24, out = 0;
	int shift;
	if ((f & WHITE_RGB) == WHITE_RGB || a == 0)
		return texture;
	if (a == 255)
		return frame;
	for (shift = 0; shift < 24; shift += 8) {
		unsigned int fc = (f >> shift) & 0xFF, tc = (t >> shift) & 0xFF;
		out |= ((fc * a + tc * (255 - a)) / 255) << shift;
	}
	return (jint) (out | ((a + ta * (255 - a) / 255) << 24));
}

/* Number of pixels both arrays hold, at most width * height. */
static jsize pixel_count(JNIEnv *env, jintArray pixels, jintArray mask, jint width, jint height) {
	jsize n = (width > 0 && height > 0) ? width * height : 0;
	if ((*env)->GetArrayLength(env, pixels) < n)
		n = (*env)->GetArrayLength(env, pixels);
	if (mask != NULL && (*env)->GetArrayLength(env, mask) < n)
		n = (*env)->GetArrayLength(env, mask);
	return n;
}

static void add_frame(JNIEnv *env, jintArray pixels, jintArray mask, jint width, jint height,
		int white_only) {
	jsize i, n;
	jint *px, *tex;
	if (pixels == NULL || mask == NULL)
		return;
	n = pixel_count(env, pixels, mask, width, height);
	px = (*env)->GetIntArrayElements(env, pixels, NULL);
	tex = (*env)->GetIntArrayElements(env, mask, NULL);
	if (px != NULL && tex != NULL) {
		for (i = 0; i < n; i++) {
			if (white_only) {
				if ((px[i] & WHITE_RGB) == WHITE_RGB)
					px[i] = tex[i];
			} else {
				px[i] = blend(px[i], tex[i]);
			}
		}
	}
	if (tex != NULL)
		(*env)->ReleaseIntArrayElements(env, mask, tex, JNI_ABORT);
	if (px != NULL)
		(*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}

JNIEXPORT void JNICALL Java_com_mt_mtxx_image_JNI_PTAddPuzzleFrame(JNIEnv *env, jobject self,
		jintArray pixels, jintArray mask, jint width, jint height) {
	add_frame(env, pixels, mask, width, height, 0);
}

JNIEXPORT void JNICALL Java_com_mt_mtxx_image_JNI_PTAddPuzzleFrameWhite(JNIEnv *env, jobject self,
		jintArray pixels, jintArray mask, jint width, jint height) {
	add_frame(env, pixels, mask, width, height, 1);
}

static jint clamp(jint v, jint lo, jint hi) {
	return v < lo ? lo : (v > hi ? hi : v);
}

JNIEXPORT void JNICALL Java_com_mt_mtxx_image_JNI_PTAddPuzzleFrameAlphaNew(JNIEnv *env, jobject self,
		jintArray pixels, jint width, jint height, jintArray left, jintArray top, jintArray right,
		jintArray bottom, jint count) {
	jint *px, *x, *y, *r, *b;
	jint k, row, col;
	if (pixels == NULL || left == NULL || top == NULL || right == NULL || bottom == NULL)
		return;
	if (pixel_count(env, pixels, NULL, width, height) < width * height)
		return;
	if (count > (*env)->GetArrayLength(env, left)) count = (*env)->GetArrayLength(env, left);
	if (count > (*env)->GetArrayLength(env, top)) count = (*env)->GetArrayLength(env, top);
	if (count > (*env)->GetArrayLength(env, right)) count = (*env)->GetArrayLength(env, right);
	if (count > (*env)->GetArrayLength(env, bottom)) count = (*env)->GetArrayLength(env, bottom);
	px = (*env)->GetIntArrayElements(env, pixels, NULL);
	x = (*env)->GetIntArrayElements(env, left, NULL);
	y = (*env)->GetIntArrayElements(env, top, NULL);
	r = (*env)->GetIntArrayElements(env, right, NULL);
	b = (*env)->GetIntArrayElements(env, bottom, NULL);
	if (px != NULL && x != NULL && y != NULL && r != NULL && b != NULL) {
		for (k = 0; k < count; k++) {
			jint x0 = clamp(x[k], 0, width), x1 = clamp(r[k], 0, width);
			jint y0 = clamp(y[k], 0, height), y1 = clamp(b[k], 0, height);
			for (row = y0; row < y1; row++)
				for (col = x0; col < x1; col++)
					px[row * width + col] = 0;
		}
	}
	if (b != NULL) (*env)->ReleaseIntArrayElements(env, bottom, b, JNI_ABORT);
	if (r != NULL) (*env)->ReleaseIntArrayElements(env, right, r, JNI_ABORT);
	if (y != NULL) (*env)->ReleaseIntArrayElements(env, top, y, JNI_ABORT);
	if (x != NULL) (*env)->ReleaseIntArrayElements(env, left, x, JNI_ABORT);
	if (px != NULL) (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}
