package com.renvozo.kankan;

/**
 * A no-op implementation of ListenerLifecycle, meant to be extended.
 */
public class NoOpImageListener implements ListenerLifecycle {
    /**
     * Subclasses override only the callbacks they need.
     */
    @Override
    public void onStart() {
        // Do nothing
    }

    @Override
    public void onStop() {
        // Do nothing
    }

    @Override
    public void onReset() {
        // Do nothing
    }
}
