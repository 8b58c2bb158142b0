/*
 * Declares three static native methods that take a path string and return a string or boolean. The
 * native library must be loaded before any call, or the call throws UnsatisfiedLinkError.
 */
package com.renvozo.kankan;

public class jniScan
{

    public jniScan()
    {
    }

    public static native String ScanFolders(String s, int i, String as[]);

    public static native String ScanPictures(String s);

    public static native boolean ClearFolder(String s);

}
