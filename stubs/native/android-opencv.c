/*
 * Replacement for the native library "android-opencv", which EffectActivity loads next to
 * cimage-jni. Nothing in it is called, so it is an empty library.
 */
