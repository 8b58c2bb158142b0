/*
 * Custom view for the freedom puzzle that hands layout and composition to a PuzzleCanvas. On a
 * draw where the engine's view size is invalid, it passes the view's width and height to the
 * engine. If picture paths exist, it then starts an ImageLoadTask on a new thread. Each draw
 * paints the engine's result bitmap at its offset when that bitmap is still usable. startWork also
 * starts a loader thread when the engine holds no sprites, and a handler bound to this view serves
 * invalidation.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;

import java.lang.ref.WeakReference;

/**自由拼图的界面控制类*/
public class ViewFreedom extends View {
    public PuzzleCanvas puzzleEngine = new PuzzleCanvas();

    /**
     * Static and overwritten by each new instance, so it holds only the context of the last view
     * built.
     */
    static WeakReference contextRef;
    Handler handler = new InvalidateHandler(this);
    public FreedomTouchListener gestureListener;

    public ViewFreedom(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference(context);
        puzzleEngine.attachContext(context);
        gestureListener = new FreedomTouchListener(this);
    }

    /** 需要时在后台线程中加载图片 */
    public final boolean startWork() {
        // isOk is set true before any work, so the method returns true even when an exception is
        // caught.
        boolean isOk = false;
        try {
            isOk = true;
            DebugLog.traceEnd();
            if (puzzleEngine.hasNoSprites()) {
                Thread thread = new Thread(new ImageLoadTask(this));
                thread.start();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return isOk;
    }

    public final boolean loadImage(String templateFilePath) {
        puzzleEngine.loadTemplate(templateFilePath);
        // After the template loads, composeResult(true) rebuilds the result bitmap that draw
        // paints.
        puzzleEngine.composeResult(true);
        return true;
    }

    /** 清除图片 */
    public final boolean clearImage() {
        puzzleEngine.recycleAll();
        // The touch listener is removed along with the images, so gestures stop reaching the
        // cleared engine.
        setOnTouchListener(null);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // The loader starts from here only when the size was invalid and picPaths is not
            // empty; once the size is set, later draws skip this block.
            if (puzzleEngine.isViewSizeInvalid()) {
                DebugLog.traceEnd();
                puzzleEngine.setViewSize(getWidth(), getHeight());
                if (PuzzleState.picPaths.size() > 0) {
                    DebugLog.traceEnd();
                    new Thread(new ImageLoadTask(this)).start();
                }
            }

            // Canvas throws when drawing a recycled bitmap, so both null and recycled results are
            // skipped.
            if (puzzleEngine.getResultBitmap() != null
                    && !puzzleEngine.getResultBitmap().isRecycled()) {
                String s = "__onDraw px=" + puzzleEngine.offsetX + " py=" + puzzleEngine.offsetY;
                DebugLog.markBegin();
                canvas.drawBitmap(puzzleEngine.getResultBitmap(), puzzleEngine.offsetX,
                        puzzleEngine.offsetY, null);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        super.draw(canvas);
    }
}
