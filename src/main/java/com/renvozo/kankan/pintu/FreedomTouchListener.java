/*
 * Turns touch events on a ViewFreedom into edits of its puzzle engine through a mode field: 0
 * idle, 1 dragging the sprite hit by the first finger, 2 pinching that sprite with two fingers.
 * ACTION_DOWN hit-tests and selects a sprite, and ACTION_POINTER_DOWN records the starting finger
 * spacing and angle. ACTION_MOVE sends changes measured against those starting values with the
 * flag false, and the release events send the final move or scale-rotate with true. All gesture
 * state lives in instance fields between calls, so one listener must see a gesture's events in
 * order, and setInteractive lets other code end a gesture midway.
 */
package com.renvozo.kankan.pintu;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.VerifyMothod;

/**
 * 拼图操作 - 该类响应操作
 */
public final class FreedomTouchListener implements View.OnTouchListener {
    /** 操作模式：0 无操作，1 移动，2 缩放旋转 */
    private int mode;
    /**
     * 多点触摸第一点X坐标
     */
    int firstX;
    /**
     * 多点触摸第一点Y坐标
     */
    int firstY;
    /**
     * 多点触摸第二点x坐标
     */
    int secondX;
    /**
     * 多点触摸第二点y坐标
     */
    int secondY;
    /**
     * 两点触摸初始长度
     */
    private float firstDist;
    /**
     * 两点触摸最新长度
     */
    private float lastDist;
    /**
     * 两点触摸时第一点与第二点连线的初始角度
     */
    private float firstAngle;

    /**
     * 触摸点坐标X,保存上一个坐标，用于算偏移
     */
    private int lastHitX;
    /**
     * 触摸点坐标Y,保存上一个坐标，用于算偏移
     */
    private int lastHitY;
    /**
     * 首次按下事件与结束事件的标识;用以区分单次点击和多次点击
     */
    private boolean isDown;
    /**
     * 首次按下事件与结束事件的标识;同isDown
     */
    private boolean isUp = false;
    /**
     * 记录上次抬起时记录的时间
     */
    long lastTapTime = 0;
    long lastReleaseTime = 0;
    /**
     * 图片控件引用
     */
    private final ViewFreedom viewFreedom;
    /**
     * SDK版本，int型
     */
    private final int sdkVersion;

    /**
     * 初始化变量
     * 
     * @param view 图片控件引用
     */
    public FreedomTouchListener(ViewFreedom view) {
        mode = 0;
        // Until a pinch sets firstDist, ACTION_POINTER_UP divides by this 1 rather than by 0.
        firstDist = 1f;
        lastDist = 1f;
        firstAngle = 0;
        // Build.VERSION.SDK is the API level as a string. It is parsed once here, and every
        // multi-touch branch compares it with ECLAIR; below that level only the first pointer is
        // read.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        viewFreedom = view;
        isDown = false;
    }

    /**
     * 计算两触点连线角度
     * 
     * @param x 触点1的X
     * @param y 触点1的Y
     * @param nx 触点2的X
     * @param ny 触点2的Y
     * @return angle
     */
    private static float calcAngle(int x, int y, int nx, int ny) {
        // Example: (100,100) and (50,150) give stepX 10 and stepY 10, so the angle is 180 + 45 =
        // 225. A non-negative stepX yields results from 90 to 270 and a negative one from -90 to
        // 90. A stepX of 0 does not throw: float division gives atan of plus or minus Infinity
        // (270 or 90 in total), or NaN when both steps are 0.
        float angle = 0;
        int dx = x - nx;
        try {
            // 坐标差以5像素为单位取整后计算
            int stepX = dx / 5;
            int stepY = (ny - y) / 5;
            if (stepX >= 0) {
                angle = (float) (180 + Math.atan(stepY * 1f / stepX) * 180 / Math.PI);
            } else {
                angle = (float) (Math.atan(stepY * 1f / stepX) * 180 / Math.PI);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return angle;
    }

    /**
     * 两点触摸时计算两点之间的长度
     * 
     * @param event 触摸事件
     * @return 长度
     */
    private float calcSpacing(MotionEvent event) {
        float spacing = 0;
        // Below ECLAIR the spacing stays 0. Otherwise it is the straight-line distance between
        // pointers 0 and 1, so (0,0) and (30,40) give 50.
        if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
            float x = VerifyMothod.getX(event, 0) - VerifyMothod.getX(event, 1);
            float y = VerifyMothod.getY(event, 0) - VerifyMothod.getY(event, 1);
            spacing = (float) Math.sqrt(x * x + y * y);
        }
        return spacing;
    }

    /**
     * false ends the drag under way (mode 0, 非活动): a finger still down when the picture changed
     * moves nothing until the next ACTION_DOWN picks the mode again.
     */
    final void setInteractive(boolean interactive) {
        // Clearing isDown also makes the next ACTION_UP skip the final move and the double-tap
        // check.
        if (!interactive) {
            mode = 0;
            isDown = false;
        }
    }

    /**
     * Returns true when the event acted on a selected sprite, so the view keeps getting the
     * gesture, and false otherwise. x and y are the first pointer's coordinates truncated to int.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 返回在x轴上相对于本视图原点的距离
        int x = (int) event.getX();
        // 返回在y轴上相对于本视图原点的距离
        int y = (int) event.getY();
        // 计算触点的个数
        int pointerCount = 1;
        // pointerCount stays 1 below ECLAIR. It only gates single-finger dragging in ACTION_MOVE.
        if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
            // 实际获取到的触点的个数
            pointerCount = VerifyMothod.getPointerCount(event);
        }
        DebugLog.trace();
        // ACTION_MASK strips the pointer index bits, so the pointer-down and pointer-up cases
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) { // 触摸动作的掩码
            case MotionEvent.ACTION_DOWN: // 首个触点按下：第一个手指按下事件
                // isUp records that no second finger has lifted since this touch began.
                // ACTION_POINTER_UP clears it, so the final ACTION_UP of a pinch does no drag and
                // no double-tap check.
                isUp = true;
                String downModeLog = "ACTION_DOWN mMode=" + mode;
                DebugLog.trace();
                String downSelectLog = "ACTION_DOWN mViewFreedom.mOptFreedom.mCurSelect="
                        + viewFreedom.puzzleEngine.selectedIndex;
                DebugLog.trace();
                // selectSpriteAt both tests the point and updates selectedIndex. A miss leaves mode 0,
                // so later moves are ignored.
                if (viewFreedom.puzzleEngine.selectSpriteAt(x, y)) {
                    String hitModeLog = "TouchListener ACTION_DOWNmMode="
                            + mode;
                    DebugLog.markFinish();
                    String clickLog = "Click ACTION_DOWN Click(x,y)"
                            + viewFreedom.puzzleEngine.selectedIndex;
                    DebugLog.trace();
                    // 选中区域并上色
                    viewFreedom.invalidate();
                    isDown = true; // 标识按下状态，这个值会在up事件中会使用
                    // 记住x值和y值，这个值会在up事件中调用moveSprite()时使用
                    lastHitX = x;
                    // lastHitX and lastHitY are not updated on moves, so each move sends the total
                    // offset from this down point, not the step since the last event.
                    lastHitY = y;
                    // 当前时间
                    long t2 = 0;
                    t2 = System.currentTimeMillis();
                    String downTimeLog = "System.currentTimeMillis()=" + t2 + "t1="
                            + lastTapTime;
                    DebugLog.trace();
                    mode = 1; // 移动
                    return true;
                } else {
                    mode = 0; // 非活动
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 附加触点按下：非第一个点的其他手指按下
                DebugLog.trace();
                // A pinch needs a sprite already selected by ACTION_DOWN. Without one, or with
                // fingers 10 pixels apart or less, mode drops to 0 and moves are ignored until the
                // next ACTION_DOWN.
                if (viewFreedom.puzzleEngine.selectedIndex >= 0) {
                    // 如果有选中（框选中）的区域
                    if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
                        // 获取第一个触点的坐标
                        int x1 = (int) VerifyMothod.getX(event, 0);
                        int y1 = (int) VerifyMothod.getY(event, 0);
                        // 获取第二个触点的坐标
                        int x2 = (int) VerifyMothod.getX(event, 1);
                        int y2 = (int) VerifyMothod.getY(event, 1);
                        // 第一个触点的坐标
                        firstX = x1;
                        firstY = y1;
                        // 第二个触点的坐标
                        secondX = x2;
                        secondY = y2;
                        firstDist = calcSpacing(event);
                        // lastDist starts equal to firstDist, so the first applied move must
                        // differ by more than 5 from both.
                        lastDist = firstDist;
                        String pointerDownLog = "TouchListener ACTION_POINTER_DOWN mFirstDist="
                                + firstDist;
                        DebugLog.markFinish();
                        if (firstDist > 10f) {
                            // 两触点距离大于10，进入缩放模式
                            mode = 2;
                            // 计算初始角度
                            firstAngle = calcAngle(x1, y1, x2, y2);
                            return true;
                        }
                    }
                }
                mode = 0; // 非活动
                break;
            case MotionEvent.ACTION_MOVE: // 触点移动：按下的手指在移动
                DebugLog.trace();
                DebugLog.trace();
                if (mode == 1) { // 如果模式是移动图像
                    if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
                        // 获取第一个触点的坐标
                        int x1 = (int) VerifyMothod.getX(event, 0);
                        int y1 = (int) VerifyMothod.getY(event, 0);
                    } else {
                        int x1 = (int) event.getX();
                        int y1 = (int) event.getY();
                    }
                    DebugLog.markFinish();
                    // 单指按下状态下移动选中的图片
                    if (isDown && pointerCount == 1) {
                        DebugLog.markFinish();
                        String hitLog = "mLastHitX=" + lastHitX + "mLastHitY=" + lastHitY;
                        DebugLog.markFinish();
                        String offsetLog = "x-mLastHitX=" + (x - lastHitX)
                                + "y-mLastHitY=" + (y - lastHitY);
                        DebugLog.markFinish();
                        // Example: a press at (100,100) with the finger now at (130,90) sends
                        // moveSprite (30,-10) with false, and the ACTION_UP sends its offset with
                        // true.
                        viewFreedom.puzzleEngine.moveSprite((x - lastHitX),
                                (y - lastHitY), false);
                        viewFreedom.invalidate();
                        return true;
                    }
                } else if (mode == 2 && sdkVersion >= Build.VERSION_CODES.ECLAIR) {
                    // 获取第一个触点的坐标
                    int x1 = (int) VerifyMothod.getX(event, 0);
                    int y1 = (int) VerifyMothod.getY(event, 0);
                    // 获取第二个触点的坐标
                    int x2 = (int) VerifyMothod.getX(event, 1);
                    int y2 = (int) VerifyMothod.getY(event, 1);
                    DebugLog.markFinish();
                    float newDist = calcSpacing(event);
                    // Scale changes by 1 for every 200 pixels of spacing change: with firstDist
                    // 100, a newDist of 160 gives 1.3 and 40 gives 0.7. Rotation is passed as the
                    // difference from the starting angle.
                    float newScale = 1 + (newDist - firstDist) / 200;
                    float newAngle = calcAngle(x1, y1, x2, y2);
                    // 幅度必须在一定范围内执行操作，移动很小幅度的时候放大缩小旋转效果不明显
                    if (Math.abs(newDist - firstDist) > 5
                            && Math.abs(newDist - lastDist) > 5) {
                        // Example: with firstDist and lastDist both 100, a newDist of 104 is
                        // skipped. 108 is applied and becomes lastDist, after which 111 is skipped
                        // because it is only 3 away from 108.
                        viewFreedom.puzzleEngine.scaleRotateSelected(newScale, (newAngle - firstAngle), false);
                        viewFreedom.invalidate();
                        String distLog = "TouchListener newDist=" + newDist
                                + " mFirstDist=" + firstDist + " scale="
                                + newScale;
                        DebugLog.markFinish();
                        String angleLog = "TouchListener newAngle=" + newAngle
                                + " mFirstAngle=" + firstAngle;
                        DebugLog.markFinish();
                        String distLog2 = "TouchListener newDist=" + newDist
                                + " mFirstDist=" + firstDist + " scale="
                                + newScale;
                        DebugLog.markFinish();
                        String angleLog2 = "TouchListener newAngle=" + newAngle
                                + " mFirstAngle=" + firstAngle;
                        DebugLog.markFinish();
                        // Only applied changes update lastDist, so small jitter around the last
                        // applied spacing is ignored.
                        lastDist = newDist;
                    }
                    // This returns true even when the change was too small, so the gesture stays
                    // with this view.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP: // 首个触点放开：抬起第一个手指
                String upStateLog = "mIsDown" + isDown + "mIsUp" + isUp;
                DebugLog.trace();
                String upSelectLog = "ACTION_DOWN mViewFreedom.mOptFreedom.mCurSelect="
                        + viewFreedom.puzzleEngine.selectedIndex;
                DebugLog.trace();
                // Both flags must hold, meaning a press that hit a sprite and was not interrupted
                // by a second finger lifting. Otherwise the release only clears the mode.
                if (isDown == true && isUp == true) {
                    DebugLog.trace();
                    // 移动到鼠标放开的位置
                    viewFreedom.puzzleEngine
                            .moveSprite((x - lastHitX),
                                    (y - lastHitY), true);
                    viewFreedom.invalidate();
                    isDown = false;
                    // 当前时间
                    long t2 = System.currentTimeMillis();
                    // 两次抬起间隔小于300毫秒视为双击，重置图片
                    if ((t2 - lastTapTime < 300) && lastTapTime != 0) {
                        viewFreedom.puzzleEngine.refreshSelectedSprite();
                        viewFreedom.invalidate();
                        String upTimeLog = "System.currentTimeMillis()=" + t2 + "t1="
                                + lastTapTime;
                        DebugLog.trace();
                    }
                    // Only completed single-finger releases set lastTapTime, and its initial 0 is
                    // excluded above, so the first release never counts as a double tap. Example:
                    // releases at 1000 and 1250 ms are 250 apart and trigger
                    // refreshSelectedSprite.
                    lastTapTime = System.currentTimeMillis();
                    mode = 0;
                    return true;
                } else {
                    mode = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // 附加触点放开：其他手指抬起
                DebugLog.trace();
                // Pointers 0 and 1 can be read here because the event still includes the finger
                // being lifted. Mode is cleared whether or not a pinch was active, so the
                // remaining finger does not drag.
                if (viewFreedom.puzzleEngine.selectedIndex >= 0 && sdkVersion >= Build.VERSION_CODES.ECLAIR) {
                    DebugLog.markFinish();
                    boolean zooming = mode == 2;
                    mode = 0;
                    // 获取第一个触点的坐标
                    int x1 = (int) VerifyMothod.getX(event, 0);
                    int y1 = (int) VerifyMothod.getY(event, 0);
                    // 获取第二个触点的坐标
                    int x2 = (int) VerifyMothod.getX(event, 1);
                    int y2 = (int) VerifyMothod.getY(event, 1);
                    // 计算缩放比例
                    float newDist = calcSpacing(event);
                    // The final scale is the plain ratio, for example 160 / 100 = 1.6, unlike the
                    // 1 + change / 200 used during moves.
                    float newScale = newDist / firstDist; // 缩放比例
                    float newAngle = calcAngle(x1, y1, x2, y2); // 夹角
                    String distLog = "TouchListener newDist=" + newDist
                            + " mFirstDist=" + firstDist;
                    DebugLog.markFinish();
                    String angleLog = "TouchListener newAngle=" + newAngle
                            + " mFirstAngle=" + firstAngle;
                    DebugLog.markFinish();
                    // 缩放并旋转选中区域
                    if (zooming) {
                        viewFreedom.puzzleEngine.scaleRotateSelected(newScale, (newAngle - firstAngle), true);
                    }
                    viewFreedom.invalidate();
                    String pointsLog = "x1=" + x1 + " y1=" + y1 + " x2=" + x2 + " y2="
                            + y2 + " angle=" + newAngle;
                    DebugLog.markFinish();
                    isUp = false;
                    return true;
                } else {
                    mode = 0;
                }
                break;
            default:
                break;
        }
        String returnLog = "return mViewFreedom.mOptFreedom.mCurSelect="
                + viewFreedom.puzzleEngine.selectedIndex;
        DebugLog.trace();
        return false;
    }
}
