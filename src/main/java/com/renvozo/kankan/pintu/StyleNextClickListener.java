/*
 * Each click starts a StyleNextTask on a new thread, and the task's constructor shows its progress
 * dialog on the clicking thread first. Clicks made in quick succession each start a separate task.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

/**
 * 样式操作 - 下一版式
 */
final class StyleNextClickListener implements View.OnClickListener {
    final FreedomActivity activity;

    /**
     * 控制器
     * 
     * @param parent : 样式
     */
    StyleNextClickListener(FreedomActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        StyleNextTask styleNextTask = new StyleNextTask(this);
        new Thread(styleNextTask).start();
    }
}
