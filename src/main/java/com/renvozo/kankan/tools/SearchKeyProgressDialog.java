package com.renvozo.kankan.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * The Class SearchKeyProgressDialog.
 */
public final class SearchKeyProgressDialog extends ProgressDialog {

    /**
     * Instantiates a new search key progress dialog.
     *
     * @param context
     *            the context
     */
    public SearchKeyProgressDialog(final Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // 屏蔽掉搜索键
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Returning true consumes the search key, so the dialog is not dismissed and no search
            // is started while it is shown.
            return true;
        }
        // All other keys, back included, keep the default dialog behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
