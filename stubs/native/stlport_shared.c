/*
 * Replacement for the shared C++ runtime library "stlport_shared", which ImageScanner loads before
 * jniScan. Nothing in it is called, so it is an empty library.
 */
