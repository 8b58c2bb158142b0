/*
 * Handles the cancel button: it dismisses the activity's managed dialog with id 0 and then asks
 * the VM for a garbage collection, which the VM may ignore.
 */
package com.renvozo.kankan.pintu;

import android.content.DialogInterface;

/**
 * 拼图 - 取消点击按钮监听器
 */
final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final FreedomActivity activity;

    /**
     * 初始化参数
     * 
     * @param parent : the parent
     */
    DismissDialogListener2(FreedomActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog(0);
        System.gc();
    }
}
