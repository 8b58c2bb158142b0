package com.renvozo.kankan.tools;

import android.app.Activity;
import android.view.MotionEvent;

import com.renvozo.kankan.R;

/**
 * Calls that exist only from SDK 5 (Android 2.0) on. They sit in their own class so older systems
 * never load them; callers check the SDK version first.
 */
public final class VerifyMothod {

    /** X coordinate of the touch point with the given pointer index */
    public static float getX(MotionEvent event, int pointerIndex) {
        // pointerIndex must be from 0 to getPointerCount() - 1.
        return event.getX(pointerIndex);
    }

    /** Y coordinate of the touch point with the given pointer index */
    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    /** 触点个数 */
    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    /** 界面切换动画：新界面进入，当前界面退出 */
    public static void doInAnimation(Activity activity) {
        // This must be called right after startActivity or finish, or the transition is not
        // applied.
        activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }
}
