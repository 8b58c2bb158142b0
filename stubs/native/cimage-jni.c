/*
 * Replacement for the native effect library "cimage-jni" (the class com.image.tt.JNI), which the
 * first commit loads but does not ship. A plain stand-in for the effect filters: each style
 * changes the ARGB pixels in place in some simple visible way (grey, sepia, contrast, tint,
 * vignette, blending with the style's overlay picture or tone curve).
 */
#include <jni.h>

static int clamp(int v) {
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* 256 in the middle of the picture, falling towards the corners (at least 96). */
static int vignette(int x, int y, int w, int h) {
	long dx = 2L * x - w, dy = 2L * y - h;
	long d = dx * dx * 256 / ((long) w * w + 1) + dy * dy * 256 / ((long) h * h + 1);
	return 256 - (int) (d * 160 / 512);
}

static int luma(int r, int g, int b) {
	return (r * 77 + g * 150 + b * 29) >> 8;
}

enum { GRAY, LOMO_C, ELEGANT, LOMO_HDR, FILM };

static jboolean single(JNIEnv *env, jintArray array, jint w, jint h, int style) {
	jint *p = (*env)->GetIntArrayElements(env, array, NULL);
	if (p == NULL)
		return JNI_FALSE;
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			jint c = p[y * w + x];
			int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
			int l = luma(r, g, b), v;
			switch (style) {
			case GRAY:
				r = g = b = l;
				break;
			case LOMO_C: /* stronger contrast, cool tint, dark corners */
				v = vignette(x, y, w, h);
				r = clamp(((r - 128) * 13 / 10 + 128) * v >> 8);
				g = clamp(((g - 128) * 13 / 10 + 128) * v >> 8);
				b = clamp((((b - 128) * 13 / 10 + 148)) * v >> 8);
				break;
			case ELEGANT: /* half the colour, a little lighter and warmer */
				r = clamp((r + l) / 2 + 16);
				g = clamp((g + l) / 2 + 10);
				b = clamp((b + l) / 2);
				break;
			case LOMO_HDR: /* strong contrast and colour */
				r = clamp((r - l) * 3 / 2 + (l - 128) * 3 / 2 + 128);
				g = clamp((g - l) * 3 / 2 + (l - 128) * 3 / 2 + 128);
				b = clamp((b - l) * 3 / 2 + (l - 128) * 3 / 2 + 128);
				break;
			case FILM: /* sepia */
				v = r;
				r = clamp((v * 393 + g * 769 + b * 189) / 1000);
				l = g;
				g = clamp((v * 349 + l * 686 + b * 168) / 1000);
				b = clamp((v * 272 + l * 534 + b * 131) / 1000);
				break;
			}
			p[y * w + x] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
	}
	(*env)->ReleaseIntArrayElements(env, array, p, 0);
	return JNI_TRUE;
}

enum { BRIGHT_RED, FP1, FP2, ROUGUANG };

/* Styles that combine the pixels with a second picture of the same size. */
static jboolean blend(JNIEnv *env, jintArray array, jintArray other, jint w, jint h, int style,
		const unsigned char *curve) {
	jint *p = (*env)->GetIntArrayElements(env, array, NULL);
	jint *o = (*env)->GetIntArrayElements(env, other, NULL);
	if (p == NULL || o == NULL || (*env)->GetArrayLength(env, other) < w * h) {
		if (p != NULL)
			(*env)->ReleaseIntArrayElements(env, array, p, JNI_ABORT);
		if (o != NULL)
			(*env)->ReleaseIntArrayElements(env, other, o, JNI_ABORT);
		return JNI_FALSE;
	}
	for (int i = 0; i < w * h; i++) {
		jint c = p[i], d = o[i];
		int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
		int or = (d >> 16) & 0xFF, og = (d >> 8) & 0xFF, ob = d & 0xFF;
		switch (style) {
		case BRIGHT_RED: /* a third of the overlay, more red */
			r = clamp(((r * 2 + or) / 3) * 115 / 100);
			g = (g * 2 + og) / 3;
			b = (b * 2 + ob) / 3;
			break;
		case FP1: /* multiply with the overlay */
			r = r * or / 255;
			g = g * og / 255;
			b = b * ob / 255;
			break;
		case ROUGUANG: /* the style's tone curve, then the screen blend of FP2 with the original */
			if (curve != NULL) {
				r = curve[r];
				g = curve[g];
				b = curve[b];
			}
			/* fall through */
		case FP2: /* screen with the overlay, at half strength */
			r = (r + 255 - (255 - r) * (255 - or) / 255) / 2;
			g = (g + 255 - (255 - g) * (255 - og) / 255) / 2;
			b = (b + 255 - (255 - b) * (255 - ob) / 255) / 2;
			break;
		}
		p[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
	}
	(*env)->ReleaseIntArrayElements(env, other, o, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, array, p, 0);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleGray(JNIEnv *env, jobject self,
		jintArray pixels, jint w, jint h) {
	return single(env, pixels, w, h, GRAY);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleLomoC(JNIEnv *env, jobject self,
		jintArray pixels, jint w, jint h) {
	return single(env, pixels, w, h, LOMO_C);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleElegant(JNIEnv *env, jobject self,
		jintArray pixels, jint w, jint h) {
	return single(env, pixels, w, h, ELEGANT);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleLomoHDR(JNIEnv *env, jobject self,
		jintArray pixels, jint w, jint h) {
	return single(env, pixels, w, h, LOMO_HDR);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleFilm(JNIEnv *env, jobject self,
		jintArray pixels, jint w, jint h) {
	return single(env, pixels, w, h, FILM);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleLomoBrightRed(JNIEnv *env, jobject self,
		jintArray pixels, jintArray overlay, jint w, jint h) {
	return blend(env, pixels, overlay, w, h, BRIGHT_RED, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleFP1(JNIEnv *env, jobject self,
		jintArray pixels, jintArray overlay, jint w, jint h) {
	return blend(env, pixels, overlay, w, h, FP1, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleFP2(JNIEnv *env, jobject self,
		jintArray pixels, jintArray overlay, jint w, jint h) {
	return blend(env, pixels, overlay, w, h, FP2, NULL);
}

/* curve: 256 bytes, the new value of each channel value; shorter data leaves the tones as they are. */
JNIEXPORT jboolean JNICALL Java_com_image_tt_JNI_StyleRouguang(JNIEnv *env, jobject self,
		jintArray pixels, jintArray original, jint w, jint h, jbyteArray curve, jint length) {
	unsigned char table[256];
	const unsigned char *lut = NULL;
	if (curve != NULL && length >= 256 && (*env)->GetArrayLength(env, curve) >= 256) {
		(*env)->GetByteArrayRegion(env, curve, 0, 256, (jbyte *) table);
		lut = table;
	}
	return blend(env, pixels, original, w, h, ROUGUANG, lut);
}
