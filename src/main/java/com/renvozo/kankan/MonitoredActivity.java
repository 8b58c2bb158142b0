/*
 * Lets objects follow this activity's lifecycle: registered ListenerLifecycle instances get
 * onStart, onStop and onReset when it starts, stops and is destroyed, each after the superclass
 * call and in registration order.
 */
package com.renvozo.kankan;

import android.os.Bundle;

import java.util.ArrayList;

public class MonitoredActivity extends MTBaseActivity {

    /**
     * 生命监听器:{@link ListenerLifecycle}
     */
    private final ArrayList<ListenerLifecycle> listeners = new ArrayList<>();

    /**
     * 手动的加入到监听器队列中:{@link ListenerLifecycle}
     */
    public final void addListener(ListenerLifecycle listener) {
        // The contains check keeps duplicates out, so a listener added twice is still called once
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 手动的去掉监听器:{@link ListenerLifecycle}
     */
    public final void removeListener(ListenerLifecycle listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Object i : listeners) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loops iterate the live list, so a listener that adds or removes listeners inside its
        // callback makes the iterator throw ConcurrentModificationException.
        for (ListenerLifecycle i : listeners) {
            i.onReset();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ListenerLifecycle i : listeners) {
            i.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ListenerLifecycle i : listeners) {
            i.onStop();
        }
    }
}
