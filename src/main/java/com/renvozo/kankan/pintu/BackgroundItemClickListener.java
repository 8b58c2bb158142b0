/*
 * Handles a tap on a background list item: when the tapped position differs from
 * FreedomActivity.backViewId, it starts a BackgroundSwitchTask on a new thread, and tapping the
 * current background does nothing.
 */
package com.renvozo.kankan.pintu;

import android.view.View;
import android.widget.AdapterView;

/**
 * 拼图添加背景 - 点击添加背景
 */
final class BackgroundItemClickListener implements AdapterView.OnItemClickListener {

    final FreedomActivity activity;

    /**
     * 初始化参数
     * 
     * @param parent : the activity
     */
    BackgroundItemClickListener(FreedomActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        if (FreedomActivity.backViewId != position) {
            // The task's constructor shows its progress dialog here, on the thread that delivers
            // the click, before the worker thread starts.
            BackgroundSwitchTask backgroundSwitchTask = new BackgroundSwitchTask(
                    this, position, id);
            new Thread(backgroundSwitchTask).start();
        }
    }
}
