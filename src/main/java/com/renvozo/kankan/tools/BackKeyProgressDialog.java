package com.renvozo.kankan.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * The Class BackKeyProgressDialog.
 */
public final class BackKeyProgressDialog extends ProgressDialog {

    /**
     * Instantiates a new back key progress dialog.
     * 
     * @param context
     *            the context
     */
    public BackKeyProgressDialog(final Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed so the user cannot dismiss the dialog; search is also consumed but
        // traced first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽掉返回键
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            DebugLog.trace();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
