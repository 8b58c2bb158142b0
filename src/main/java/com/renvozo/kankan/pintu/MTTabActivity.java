package com.renvozo.kankan.pintu;

import android.app.TabActivity;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.umeng.analytics.a;

/**
 * 基TabActivity，与MTBaseActivity相同：异常场景记录和友盟统计
 */
public class MTTabActivity extends TabActivity {
    /**
     * Every tab activity inherits the crash handler and the analytics calls by extending this
     * class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.trace();
        // Installed before super.onCreate, as in MTBaseActivity.
        ExceptionPrefs.install(this);

        super.onCreate(savedInstanceState);
        // 友盟统计
        a.c(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        a.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        a.b(this);

        // This runs on every resume, so the name is that of the activity resumed most recently.
        DebugLog.trace();
        // The crash handler reads this name to decide which screen to restore.
        ExceptionPrefs.currentClassName = getComponentName().getClassName();
    }
}
