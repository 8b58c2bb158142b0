/*
 * Asks for an image and delivers the outcome through the given callback.
 */
package com.renvozo.kankan;

public interface ImageRequester {
    public void request(ImageResultCallback callback);
}
