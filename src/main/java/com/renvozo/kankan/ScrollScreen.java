/*
 * Horizontal pager for GalleryPickerActivity that lays its children edge to edge and moves one
 * screen width per page. Drags scroll only while horizontal movement outweighs vertical. Releases
 * settle through snapToScreen and the Scroller advanced by computeScroll, and every page selection
 * goes to the ScrollListener. Scrolling is off while ImageGalleryActivity.pinTuMode is set or the
 * activity is in a pick action.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.renvozo.kankan.mtxx.ShareState;

public class ScrollScreen extends ViewGroup {
    public static boolean sScrollEnabled = true;
    private final Scroller scroller;
    /**
     * 0 while idle, 1 while this view owns a horizontal drag or a snap is still running.
     */
    private int touchState = 0;
    int curScreen;
    private ScrollListener screenListener = null;

    /**
     * Extra pixels, multiplied by ShareState.scaleFactor, added to the resting offset of screen 0
     * only.
     */
    public int scrollOffsetFactor = 80;
    private GalleryPickerActivity activity;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private float lastMotionY;

    public ScrollScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        activity = (GalleryPickerActivity) context;
    }

    public ScrollScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = new Scroller(context);
        activity = (GalleryPickerActivity) context;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void dispatchScreenChanged(int index) {
        if (screenListener != null) {
            screenListener.onSelected(index);
        }
    }

    /**
     * Jumps without animation to screen 1, or to screen 0 when there is only one child, and
     * notifies the listener.
     */
    public final void snapToDefaultScreen() {
        int whichScreen = 1;
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        curScreen = whichScreen;
        int offsetX = getWidth() * whichScreen;
        scrollTo(offsetX, 0);
        dispatchScreenChanged(curScreen);
    }

    public final void snapToScreen(int whichScreen) {
        // Every screen except 0 rests at width times its index. Screen 0 rests at
        // scrollOffsetFactor times ShareState.scaleFactor instead of 0: with 80 and a factor of
        // 1.5, the scroll ends at 120.
        if (whichScreen != 0) {
            whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
            if (getScrollX() != getWidth() * whichScreen) {
                int distance = getWidth() * whichScreen;
                final int delta = distance - getScrollX();
                scroller.startScroll(getScrollX(), 0, delta, 0, 500);
                // Unlike ScrollLayout, the listener is told on every animated snap, even if the
                // index did not change.
                curScreen = whichScreen;
                dispatchScreenChanged(curScreen);
                invalidate(); // Redraw the layout
            }
        } else {
            whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
            if (getScrollX() != getWidth() * whichScreen) {
                // The float sum is truncated to int when passed to startScroll, so a fractional
                // offset drops toward zero.
                float distance = getWidth() * whichScreen - getScrollX() + scrollOffsetFactor * ShareState.scaleFactor;
                scroller.startScroll(getScrollX(), 0, (int) distance, 0, 500);
                curScreen = whichScreen;
                dispatchScreenChanged(curScreen);
                invalidate();
            }
        }
    }

    public final void setOnScreenChangeListener(ScrollListener listener) {
        screenListener = listener;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /*
     * @see
     * android.view.View#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                lastMotionY = y;
                touchState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(lastMotionX - x);
                int yDiff = (int) Math.abs(lastMotionY - y);
                // A move that is mostly vertical returns false without touching touchState,
                // leaving vertical gestures to the children.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    touchState = 1;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }

        return touchState != 0;
    }

    /*
     * @see
     * android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                // No gap between pages, so page i starts at i times the child width.
                childLeft += childWidth;
            }
        }
    }

    /*
     * @see
     * android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can mCurScreen run at EXACTLY mode!");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Each measure pass snaps back to curScreen's page without the screen-0 offset and
        // notifies the listener again, so listeners can be called repeatedly with the same index.
        scrollTo(curScreen * width, 0);
        dispatchScreenChanged(curScreen);
    }

    /*
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // In either mode the event is declined, so nothing scrolls and the velocity tracker is not
        // fed.
        if (ImageGalleryActivity.pinTuMode || activity.isPickAction()) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (lastMotionX - x);
                // lastMotionY is set only on the down in onInterceptTouchEvent, so yOffset is
                // measured from where the touch began, while lastMotionX advances on each
                // horizontally dominant move.
                int yOffset = (int) Math.abs(lastMotionY - y);

                if (Math.abs(deltaX) > yOffset) {
                    lastMotionX = x;
                    // 已到达最后一屏或第一屏时不再滚动
                    if ((deltaX > 0 && curScreen == getChildCount() - 1)
                            || (deltaX < 0 && curScreen == 0)) {
                        // At either end the drag is swallowed, so the content cannot be pulled
                        // past the first or last page.
                        return true;
                    }
                    scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();

                // The fling threshold is a fixed 600 px/s; a positive velocity, a rightward swipe,
                // goes back a screen.
                if (velocityX > 600 && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -600 && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {

                    // 切换至指定的Section-xx.0
                    int width = getWidth();
                    // Otherwise the release rounds to the nearest screen: width 720 and scrollX
                    // 400 give (400 + 360) / 720 = 1; rounding to 0 takes the offset branch of
                    // snapToScreen.
                    snapToScreen((getScrollX() + (width / 2)) / width);
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }

        // Returning true keeps the gesture's remaining events coming to this view.
        return true;
    }
}
