/*
 * Each click starts a StylePrevTask on a new thread, and the task's constructor shows its progress
 * dialog on the clicking thread first. Clicks made in quick succession each start a separate task.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

/**
 * 样式操作 - 上一版式
 */
final class StylePrevClickListener implements View.OnClickListener {
    final FreedomActivity activity;

    /**
     * 控制器
     *
     * @param parent : 样式
     */
    StylePrevClickListener(FreedomActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        StylePrevTask stylePrevTask = new StylePrevTask(this);
        new Thread(stylePrevTask).start();
    }
}
