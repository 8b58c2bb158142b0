/*
 * Draws the crop boxes over the zoomable picture and turns touches into choosing, moving and
 * resizing a box. highlightViews is shared with CropImageActivity, which adds boxes and clears
 * them on save. The activity's multipleFaces flag chooses between picking a face and dragging, and
 * its saving flag turns touch off. A drag remembers the box and the part hit on down, feeds each
 * move's change to that box, and on up zooms the picture around it.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The picture of CropImageActivity with its crop boxes on top. With several faces found the first
 * tap picks the box to crop; after that the selected box is moved and resized by dragging, and the
 * picture zooms so that the box stays well in view.
 */
public class CropImageView extends ImageViewTouchBase {
    /**
     * Package access because CropImageActivity clears it on save.
     */
    ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    /**
     * The box being dragged between down and up; null when no drag is under way.
     */
    private HighlightView motionHighlight;
    /**
     * The part of the box that the down hit, as getHit gave it; passed on to handleMotion.
     */
    private int motionEdge;
    /**
     * Previous touch point; each move sends only the change since that point.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void addHighlightView(HighlightView highlight) {
        highlightViews.add(highlight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The boxes follow the picture's current zoom and pan
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlight = highlightViews.get(i);
            highlight.setMatrix(getImageMatrix());
            highlight.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The context must be a CropImageActivity; any other context makes this cast throw.
        CropImageActivity activity = (CropImageActivity) getContext();
        if (activity.saving) {
            // Returning false leaves the touch unhandled while saving.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (activity.multipleFaces) {
                    selectAt(x, y);
                } else {
                    for (int i = 0; i < highlightViews.size(); i++) {
                        HighlightView highlight = highlightViews.get(i);
                        // Hidden boxes are the faces not chosen; they take no touches.
                        if (highlight.hidden) {
                            continue;
                        }
                        int edge = highlight.getHit(x, y);
                        if (edge != HighlightView.GROW_NONE) {
                            motionEdge = edge;
                            motionHighlight = highlight;
                            lastX = x;
                            lastY = y;
                            // A hit inside moves the box; a hit on an edge grows it.
                            highlight.mode = edge == HighlightView.MOVE ? HighlightView.MODE_MOVE
                                    : HighlightView.MODE_GROW;
                            invalidate();
                            // The first box hit in list order takes the drag; later ones are not
                            // checked.
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activity.multipleFaces) {
                    selectAt(x, y);
                } else if (motionHighlight != null) {
                    motionHighlight.handleMotion(motionEdge, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a box still selected when the finger lifts is chosen; lifting off every box
                // keeps picking on.
                if (activity.multipleFaces) {
                    // The face under the finger becomes the crop; the others go
                    for (int i = 0; i < highlightViews.size(); i++) {
                        HighlightView highlight = highlightViews.get(i);
                        if (highlight.selected) {
                            activity.selectedHighlight = highlight;
                            for (int j = 0; j < highlightViews.size(); j++) {
                                if (j != i) {
                                    highlightViews.get(j).hidden = true;
                                }
                            }
                            activity.multipleFaces = false;
                            zoomToHighlight(highlight);
                            break;
                        }
                    }
                } else if (motionHighlight != null) {
                    zoomToHighlight(motionHighlight);
                    motionHighlight.mode = HighlightView.MODE_NONE;
                    invalidate();
                }
                // Cleared in both modes, so moves do nothing until a new down hits a box.
                motionHighlight = null;
                break;
            default:
                break;
        }
        // Consuming every event keeps the moves and the up coming after the down.
        return true;
    }

    /**
     * While picking among faces: the box under (x, y) is shown selected.
     */
    private void selectAt(float x, float y) {
        // All are cleared first, so at most one box, the first under the point, ends up selected.
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlight = highlightViews.get(i);
            highlight.selected = false;
        }
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlight = highlightViews.get(i);
            if (highlight.getHit(x, y) != HighlightView.GROW_NONE) {
                highlight.selected = true;
                break;
            }
        }
        invalidate();
    }

    /**
     * Zooms so that the box takes about 60% of the view, when that differs from now by more
     * than a tenth.
     */
    private void zoomToHighlight(HighlightView highlight) {
        Rect drawRect = highlight.drawRect;
        if (drawRect.width() <= 0 || drawRect.height() <= 0) {
            return;
        }
        float scale = getScale();
        // Example: view 1000x800, box drawn 250x400 at scale 2: 1000/250*0.6 is 2.4 and
        // 800/400*0.6 is 1.2, the smaller times 2 gives 2.4; the change 0.4/2.4 is about 17%, over
        // a tenth, so it zooms.
        float zoom = Math.min((float) getWidth() / drawRect.width() * 0.6F,
                (float) getHeight() / drawRect.height() * 0.6F) * scale;
        // The zoom never goes below 1.
        zoom = Math.max(1.0F, zoom);
        if (Math.abs(zoom - scale) / zoom > 0.1F) {
            // The zoom centres on the middle of the box as drawn.
            zoomTo(zoom, drawRect.exactCenterX(), drawRect.exactCenterY(), 300.0F);
        }
    }
}
