/*
 * Declares three no-argument callbacks: start, stop and reset.
 */
package com.renvozo.kankan;

public interface ListenerLifecycle {
    public void onStart();
    public void onStop();

    public void onReset();
}
