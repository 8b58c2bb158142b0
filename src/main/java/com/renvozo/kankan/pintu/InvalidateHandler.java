/*
 * Redraws the view and reattaches its gesture listener when a message with what 1 arrives; other
 * messages go only to the base Handler. Because it uses the no-argument Handler constructor, it
 * handles messages on the Looper of the thread that created it.
 */
package com.renvozo.kankan.pintu;

import android.os.Handler;
import android.os.Message;

/**
 * 拼图操作 - 刷新界面（重绘）
 */
final class InvalidateHandler extends Handler {
    final ViewFreedom freedom;

    /**
     * 控制器
     * 
     * @param freedom : 图片控件引用
     */
    InvalidateHandler(ViewFreedom freedom) {
        this.freedom = freedom;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            freedom.invalidate();
            // 重新设置触摸监听
            freedom.setOnTouchListener(freedom.gestureListener);
        }
        super.handleMessage(msg);
    }
}
