/*
 * Callback interface that receives text, as GeocodeTask does with its reverse-geocoded address.
 */
package com.renvozo.kankan;

public abstract interface TextCallback {
    public abstract void onAddressResolved(String text);
}
