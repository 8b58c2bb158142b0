/*
 * Base activity that adds the same steps to every subclass's lifecycle: DebugLog.trace and
 * ExceptionPrefs.install run before the platform's onCreate, the a.c, a.a and a.b calls follow
 * creation, pause and resume, and onSearchRequested returns false.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.umeng.analytics.a;

/**
 * 基Activity
 */
public class MTBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String message = getLocalClassName() + "->onCreate";
        DebugLog.trace();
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

        String message = getLocalClassName() + "->onResume";
        DebugLog.trace();
        // Refreshed on each resume, so the static field names whichever subclass was resumed most
        // recently.
        ExceptionPrefs.currentClassName = getComponentName().getClassName();
    }

    @Override
    public boolean onSearchRequested() {
        // Don't allow search.
        return false;
    }
}
