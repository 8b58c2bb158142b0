/*
 * Horizontal pager for ViewImageActivity that lays its children side by side with a 40 px gap and
 * scrolls between them. Drags move the content directly. On release, velocity or the nearest page
 * decides the target, and snapToScreen animates there with the Scroller that computeScroll
 * advances each frame. Touch events are also fed to the activity's second touch view and its
 * gesture detector, and page changes reach the IndexListener.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
    //Scroller-滚动器
    public Scroller scroller;
    /**
     * 0 while idle, 1 once a horizontal drag or an unfinished snap means this layout owns the
     * gesture; onInterceptTouchEvent uses it to take moves from children.
     */
    public int touchState = 0;
    int currentItem;
    /**
     * When set, the next measure pass jumps straight to currentItem's page and clears the flag.
     */
    boolean needsRealign;
    

    // 触发翻页的最小速度(Min-velocity to flipping the image)
    private static int minFlingVelocity = 600;
    private final int touchSlop;

    // 上次触摸事件的X坐标(X of the last touch event)
    private float lastMotionX;

    // Screen-监听
    private IndexListener screenListener = null;

    ViewImageActivity activity;
    private VelocityTracker velocityTracker;
    private int velocityX;
    Handler handler;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        activity = (ViewImageActivity) context;
        handler = new Handler();
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        activity = (ViewImageActivity) context;
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Animates to a page over 500 ms after clamping the index, so an out-of-range request lands on
     * the first or last page; nothing happens if the scroll offset is already there.
     */
    private void snapToScreen(int whichScreen) {

        // 限制范围last -> [0,getChildCount()-1]
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // The 40 px gap must match onLayout, setPosition and the rounding in onTouchEvent. For
        // example, with width 480 the stride is 520 and page 2 starts at 1040.
        int fix = 40;

        // 需要移动的距离
        if (getScrollX() != (fix + getWidth()) * whichScreen) {
            // Distance left to travel: for width 480, scrollX 600 and target page 1, delta is 520
            // - 600 = -80.
            final int delta = (fix + getWidth()) * whichScreen - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, 500);

            // The listener fires only when the index really changes, not on a snap back to the
            // same page.
            if (currentItem != whichScreen) { // 当前屏幕已经改变
                currentItem = whichScreen;
                dispatchScreenChanged(whichScreen);
            }
            invalidate();
        }
    }

    private void dispatchScreenChanged(int index) {
        if (screenListener != null) {
            screenListener.onChanged(index);
        }
    }

    /**
     * Jumps to a page with no animation and notifies the listener even when the index is
     * unchanged; before the first layout getWidth() is 0, so the jump lands at 0.
     */
    public final void setPosition(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentItem = whichScreen;
        scrollTo((getWidth() + 40) * whichScreen, 0);
        dispatchScreenChanged(currentItem);
    }

    public final void setOnScreenChangeListener(IndexListener listener) {
        screenListener = listener;
    }

    public final void setCurScreenIndex(int index) {
        currentItem = index;
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing; each pass moves to the Scroller's current
        // position and requests another frame until the animation ends.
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
            // A down during an unfinished snap intercepts at once, so the user can catch the
            // moving page.
            touchState = scroller.isFinished() ? 0 : 1;
            break;
        case MotionEvent.ACTION_MOVE:
            final int xDiff = (int) Math.abs(lastMotionX - x);
            if (xDiff > touchSlop) {
                touchState = 1;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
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
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children keep their measured width and are placed left to right with 40 px between them,
        // so with 480 px children the lefts are 0, 520 and 1040; GONE children take no slot.
        try {
            final int count = getChildCount();
            final int margin = 40;

            int left = 0;
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {

                    // 子控件的宽高-确定
                    final int childWidth = child.getMeasuredWidth();

                    child.layout(left, 0, left + childWidth, child.getMeasuredHeight());

                    // 移至下一item
                    left += childWidth + margin;
                }
            }
        } catch (Exception e) {
        }
    }

    /*
     * @see
     * android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // Adding 40 to the packed spec raises its size part, which sits below the mode bits,
            // so width is the page stride: a 480 px spec gives 520.
            int width = View.MeasureSpec.getSize(widthMeasureSpec + 40);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Both throws land in the catch below, so a spec that is not EXACTLY skips child
            // measuring for this pass instead of crashing.
            if (widthMode != MeasureSpec.EXACTLY) {
                throw new IllegalStateException("ScrollLayout only canm run at EXACTLY mode!");
            }
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.EXACTLY) {
                throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
            }

            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            }

            if (needsRealign) {
                scrollTo(currentItem * width, 0);
                needsRealign = false;
            }
        } catch (Exception e) {
        }
    }

    /*
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event, including the down, is recorded so the up can compute a fling velocity, and
        // the second touch view then gets it before the paging switch.
        velocityTracker.addMovement(event);

        // 优先处理Top-view的touch-event
        activity.touchViews[1].onTouchEvent(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // 滑动
            if ((activity.touchViews[1].offsetX == 0.0f) && (activity.doubleTapZoomed)) {
                // While double-tap zoomed and the top view is not panned, a move goes to the gesture
                // detector and does not scroll the pager.
                activity.gestureDetector.onTouchEvent(event);
                break;
            }
            // lastMotionX was last set by onInterceptTouchEvent's down or by the previous move;
            // dragging left gives a positive delta and scrolls the content forward.
            final int deltaX = (int) (lastMotionX - x);
            lastMotionX = x;
            scrollBy(deltaX, 0);
            break;
        case MotionEvent.ACTION_UP:
            final VelocityTracker velocityTracker = this.velocityTracker;
            // Units of 1000 give pixels per second; a positive X velocity is a rightward swipe,
            // which goes back a page.
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = (int) velocityTracker.getXVelocity();

            // minFlingVelocity is static, so this threshold is shared by every ScrollLayout and
            // persists until the next ACTION_UP. It is 2000 px/s while double-tap zoomed or zoomed, so a pan
            // inside the image rarely flips the page.
            if (activity.doubleTapZoomed || activity.zoomed) {
                minFlingVelocity = 2000;
            } else {
                minFlingVelocity = 600;
            }
            if (velocityX > minFlingVelocity && currentItem > 0) {
                // 开始滑动界面-响应事件
                if (activity.touchViews[1].animator != null) {
                    activity.touchViews[1].reset();
                    activity.touchViews[1].animator.cancel();
                }
                snapToScreen(currentItem - 1);
            } else if (velocityX < -minFlingVelocity && currentItem < getChildCount() - 1) {
                if (activity.touchViews[1].animator != null) {
                    activity.touchViews[1].reset();
                    activity.touchViews[1].animator.cancel();
                }
                snapToScreen(currentItem + 1);
            } else {

                // 切换至指定的Section(xx.0/1.0/2.0...)
                int margin = 40;
                int width = getWidth() + margin;
                // A slow release rounds to the nearest page: stride 520 and scrollX 800 give (800
                // + 260) / 520 = 2, while scrollX 700 gives 960 / 520 = 1.
                snapToScreen((getScrollX() + width / 2) / width);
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

        // The gesture detector sees every event here too, and returning true keeps the rest of the
        // gesture coming to this layout.
        activity.gestureDetector.onTouchEvent(event);
        return true;
    }
}
