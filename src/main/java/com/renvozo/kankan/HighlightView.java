package com.renvozo.kankan;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The crop box over CropImageView. It is kept in picture coordinates (cropRect) and drawn through
 * the view's image matrix; the picture around the selected box is darkened. Dragging inside the
 * box moves it, dragging an edge resizes it, keeping the aspect ratio where one is fixed.
 */
final class HighlightView {
    /**
     * These are bits. An edge hit is ORed onto GROW_NONE, so the value equals exactly GROW_NONE
     * only when nothing was grabbed.
     */
    static final int GROW_NONE = 1;
    static final int GROW_LEFT = 2;
    static final int GROW_RIGHT = 4;
    static final int GROW_TOP = 8;
    static final int GROW_BOTTOM = 16;
    static final int MOVE = 32;

    /**
     * mode is set by the touch handling. draw shows the resize handles only in MODE_GROW.
     */
    static final int MODE_NONE = 0;
    static final int MODE_MOVE = 1;
    static final int MODE_GROW = 2;

    // How close to an edge a touch must be to grab it, in pixels
    private static final float EDGE_SLOP = 20.0F;
    // The smallest box, in picture pixels
    private static final float MIN_SIZE = 25.0F;

    private final View view;
    /**
     * The box being worked on: darkened around and drawn with its handles.
     */
    boolean selected = false;
    boolean hidden = false;
    int mode = MODE_NONE;
    final Matrix matrix = new Matrix();
    /**
     * This is the RectF passed to setup, not a copy, so the caller's rect moves and resizes with
     * the box.
     */
    RectF cropRect;
    Rect drawRect;
    private RectF imageRect;
    private boolean circle;
    private boolean keepAspect;
    private float aspectRatio;
    private Drawable resizeWidth;
    private Drawable resizeHeight;
    private Drawable resizeDiagonal;
    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    HighlightView(View view) {
        this.view = view;
    }

    /**
     * imageRect bounds the picture and crop the starting box, both in picture pixels. A circle
     * always keeps its 1:1 aspect.
     */
    final void setup(Matrix m, Rect imageRect, RectF crop, boolean circle, boolean keepAspect) {
        matrix.set(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = crop;
        this.circle = circle;
        // A circle forces a fixed aspect, so it stays round while it is resized.
        this.keepAspect = circle || keepAspect;
        // The ratio comes from the starting box. For example, a 300 x 200 box keeps 1.5.
        this.aspectRatio = crop.width() / crop.height();
        drawRect = computeLayout();
        // Alpha 125 of 255 darkens the picture by about half.
        dimPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3.0F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        resizeWidth = view.getResources().getDrawable(R.drawable.camera_crop_width);
        resizeHeight = view.getResources().getDrawable(R.drawable.camera_crop_height);
        resizeDiagonal = view.getResources().getDrawable(R.drawable.indicator_autocrop);
        mode = MODE_NONE;
    }

    /**
     * The box on screen, through the current matrix.
     */
    final Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        // Rounded to whole screen pixels, so the outline and the hit tests use the same edges.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }

    /**
     * Follows the view's image matrix after a zoom or a new bitmap.
     */
    final void setMatrix(Matrix m) {
        matrix.set(m);
        drawRect = computeLayout();
    }

    /**
     * The box in picture pixels.
     */
    final Rect getCropRect() {
        // The edges are cut to whole numbers toward zero. For example, 10.7 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right,
                (int) cropRect.bottom);
    }

    final void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        Path shape = new Path();
        if (circle) {
            shape.addCircle(drawRect.exactCenterX(), drawRect.exactCenterY(),
                    drawRect.width() / 2.0F, Path.Direction.CW);
        } else {
            shape.addRect(new RectF(drawRect), Path.Direction.CW);
        }
        if (!selected) {
            outlinePaint.setColor(0xFF000000);
            canvas.drawPath(shape, outlinePaint);
            return;
        }
        // Darken everything but the box: the view's area with the box cut out
        Rect viewRect = new Rect();
        view.getDrawingRect(viewRect);
        Path outside = new Path();
        // With EVEN_ODD, the box lies inside both shapes and is left unfilled, so only the area
        // around it is darkened.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(new RectF(viewRect), Path.Direction.CW);
        outside.addPath(shape);
        canvas.drawPath(outside, dimPaint);
        outlinePaint.setColor(circle ? 0xFFEF04D6 : 0xFFFF8A00);
        canvas.drawPath(shape, outlinePaint);
        if (mode == MODE_GROW) {
            if (circle) {
                int w = resizeDiagonal.getIntrinsicWidth() / 2;
                int h = resizeDiagonal.getIntrinsicHeight() / 2;
                // On the circle, up and to the right
                int d = (int) Math.round(Math.cos(Math.PI / 4) * drawRect.width() / 2.0);
                int x = drawRect.centerX() + d;
                int y = drawRect.centerY() - d;
                resizeDiagonal.setBounds(x - w, y - h, x + w, y + h);
                resizeDiagonal.draw(canvas);
            } else {
                int xMiddle = drawRect.centerX();
                int yMiddle = drawRect.centerY();
                int ww = resizeWidth.getIntrinsicWidth() / 2;
                int wh = resizeWidth.getIntrinsicHeight() / 2;
                int hw = resizeHeight.getIntrinsicWidth() / 2;
                int hh = resizeHeight.getIntrinsicHeight() / 2;
                resizeWidth.setBounds(drawRect.left - ww, yMiddle - wh, drawRect.left + ww,
                        yMiddle + wh);
                resizeWidth.draw(canvas);
                resizeWidth.setBounds(drawRect.right - ww, yMiddle - wh, drawRect.right + ww,
                        yMiddle + wh);
                resizeWidth.draw(canvas);
                resizeHeight.setBounds(xMiddle - hw, drawRect.top - hh, xMiddle + hw,
                        drawRect.top + hh);
                resizeHeight.draw(canvas);
                resizeHeight.setBounds(xMiddle - hw, drawRect.bottom - hh, xMiddle + hw,
                        drawRect.bottom + hh);
                resizeHeight.draw(canvas);
            }
        }
    }

    /**
     * What a touch at (x, y) on screen grabs: MOVE inside the box, GROW_* flags near its edges,
     * GROW_NONE elsewhere.
     */
    final int getHit(float x, float y) {
        Rect r = computeLayout();
        int hit = GROW_NONE;
        if (circle) {
            float dx = x - r.centerX();
            float dy = y - r.centerY();
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float radius = r.width() / 2.0F;
            // A touch within EDGE_SLOP of the circle's line grabs the edge, even slightly inside
            // it.
            if (Math.abs(distance - radius) <= EDGE_SLOP) {
                // The larger offset picks the side, so a circle grabs one edge at a time.
                if (Math.abs(dy) > Math.abs(dx)) {
                    hit = dy < 0 ? GROW_TOP : GROW_BOTTOM;
                } else {
                    hit = dx < 0 ? GROW_LEFT : GROW_RIGHT;
                }
            } else if (distance < radius) {
                hit = MOVE;
            }
            return hit;
        }
        // A side can be grabbed only along its own length plus the slop, not anywhere in line with
        // it.
        boolean withinY = y >= r.top - EDGE_SLOP && y < r.bottom + EDGE_SLOP;
        boolean withinX = x >= r.left - EDGE_SLOP && x < r.right + EDGE_SLOP;
        // Near a corner two flags are set, and both edges move.
        if (Math.abs(r.left - x) < EDGE_SLOP && withinY) {
            hit |= GROW_LEFT;
        }
        if (Math.abs(r.right - x) < EDGE_SLOP && withinY) {
            hit |= GROW_RIGHT;
        }
        if (Math.abs(r.top - y) < EDGE_SLOP && withinX) {
            hit |= GROW_TOP;
        }
        if (Math.abs(r.bottom - y) < EDGE_SLOP && withinX) {
            hit |= GROW_BOTTOM;
        }
        // An edge takes priority over a move. contains leaves out the right and bottom edges.
        if (hit == GROW_NONE && r.contains((int) x, (int) y)) {
            hit = MOVE;
        }
        return hit;
    }

    /**
     * Applies a drag of (dx, dy) screen pixels to what getHit returned.
     */
    final void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // A zero-size box on screen would divide by zero below.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // Screen pixels to picture pixels
        float sx = cropRect.width() / r.width();
        float sy = cropRect.height() / r.height();
        if (edge == MOVE) {
            moveBy(dx * sx, dy * sy);
            return;
        }
        if ((edge & (GROW_LEFT | GROW_RIGHT)) == 0) {
            dx = 0;
        }
        if ((edge & (GROW_TOP | GROW_BOTTOM)) == 0) {
            dy = 0;
        }
        // Dragging the left or top edge outward has a negative delta, so the sign is flipped to
        // make it a growth.
        float gx = dx * sx * ((edge & GROW_LEFT) != 0 ? -1 : 1);
        float gy = dy * sy * ((edge & GROW_TOP) != 0 ? -1 : 1);
        growBy(gx, gy);
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // Back inside the picture
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        view.invalidate();
    }

    /**
     * Grows the box by dx on the left and on the right, and dy at the top and the bottom.
     */
    private void growBy(float dx, float dy) {
        if (keepAspect) {
            if (dx != 0) {
                // A horizontal drag sets the growth and the vertical one follows it. For example,
                // with a ratio of 1.5, dx 15 gives dy 10.
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Never wider or taller than the picture
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2.0F;
            if (keepAspect) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2.0F;
            if (keepAspect) {
                dx = dy * aspectRatio;
            }
        }
        r.inset(-dx, -dy);
        // A box shrunk below the minimum is widened back evenly on both sides.
        if (r.width() < MIN_SIZE) {
            r.inset(-(MIN_SIZE - r.width()) / 2.0F, 0);
        }
        // With a fixed aspect, the minimum height follows the ratio. For example, a ratio of 2
        // gives 12.5.
        float minHeight = keepAspect ? MIN_SIZE / aspectRatio : MIN_SIZE;
        if (r.height() < minHeight) {
            r.inset(0, -(minHeight - r.height()) / 2.0F);
        }
        // The box is shifted back inside the picture without changing its size.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(imageRect.right - r.right, 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, imageRect.bottom - r.bottom);
        }
        cropRect.set(r);
        drawRect = computeLayout();
        view.invalidate();
    }
}
