/*
 * Runs on the UI thread after FaceDetectTask and turns that task's results into crop highlights on
 * the image view. Each detected face gets a square centred on the face midpoint. With no faces,
 * one centred default rectangle is added instead. The method then redraws the view, preselects the
 * highlight when exactly one exists, and shows a hint when several faces were found.
 */
package com.renvozo.kankan;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.widget.Toast;

final class FaceCropTask implements Runnable {
    final FaceDetectTask task;

    FaceCropTask(FaceDetectTask facedetecttask) {
        task = facedetecttask;
    }

    @Override
    public final void run() {
        // The multiple-faces flag is set on the activity before any highlight is added.
        task.activity.multipleFaces = task.faceCount > 1;
        if(task.faceCount > 0) {
            for( int i = 0; i < task.faceCount; i++) {
                FaceDetectTask facedetecttask = task;
                FaceDetector.Face face = task.faces[i];
                PointF pointf = new PointF( );
                // j is half the square's side: twice the eye distance, mapped back to full-bitmap
                // pixels by scale, which FaceDetectTask has already inverted. Example: an eye
                // distance of 20 on a half-size copy has scale 2 and gives j = 80.
                int j = (int)((float)face.eyesDistance( ) * facedetecttask.scale) * 2;
                face.getMidPoint(pointf);
                pointf.x = pointf.x * facedetecttask.scale;
                pointf.y = pointf.y * facedetecttask.scale;
                int k = (int)pointf.x;
                int l = (int)pointf.y;
                HighlightView cropHighlightView = new HighlightView(facedetecttask.activity.imageView);
                int i1 = facedetecttask.activity.bitmap.getWidth( );
                int j1 = facedetecttask.activity.bitmap.getHeight( );
                Rect rect = new Rect(0, 0, i1, j1);
                // The rect starts with zero size at the midpoint and grows by j on every side,
                // giving a square with side 2j.
                RectF rectf = new RectF(k, l, k, l);
                rectf.inset(-j, -j);
                // Each overflow is fixed by insetting equally on all four sides, which shrinks the
                // square about its centre instead of shifting it. Example: a left edge of -10
                // insets by 10 on every side.
                if(rectf.left < 0.0F)
                    rectf.inset(-rectf.left, -rectf.left);
                if(rectf.top < 0.0F)
                    rectf.inset(-rectf.top, -rectf.top);
                if(rectf.right > (float)rect.right)
                    rectf.inset(rectf.right - (float)rect.right, rectf.right - (float)rect.right);
                if(rectf.bottom > (float)rect.bottom)
                    rectf.inset(rectf.bottom - (float)rect.bottom, rectf.bottom - (float)rect.bottom);
                // The last argument is true only when both aspectX and aspectY are nonzero.
                cropHighlightView.setup(facedetecttask.imageMatrix, rect, rectf, facedetecttask.activity.circleCrop, facedetecttask.activity.aspectX != 0 && facedetecttask.activity.aspectY != 0);
                facedetecttask.activity.imageView.addHighlightView(cropHighlightView);
            }
        } else {
            FaceDetectTask facedetecttask1 = task;
            HighlightView cropHighlightView = new HighlightView(facedetecttask1.activity.imageView);
            int i = facedetecttask1.activity.bitmap.getWidth( );
            int j = facedetecttask1.activity.bitmap.getHeight( );
            Rect rect = new Rect(0, 0, i, j);
            // The default crop side is four fifths of the bitmap's shorter side. Example: a
            // 1000x600 bitmap gives 480.
            int l = ((Math.min(i, j) * 4) / 5);
            int cropWidth;
            int cropHeight;
            // With a fixed ratio, the larger aspect axis keeps the full size and the other is
            // scaled down. Example: aspect 4:3 with size 480 gives 480 wide and 360 high.
            if(facedetecttask1.activity.aspectX != 0 && facedetecttask1.activity.aspectY != 0) {
                if(facedetecttask1.activity.aspectX > facedetecttask1.activity.aspectY) {
                    cropHeight = (facedetecttask1.activity.aspectY * l) / facedetecttask1.activity.aspectX;
                    cropWidth = l;
                } else {
                    cropWidth = (facedetecttask1.activity.aspectX * l) / facedetecttask1.activity.aspectY;
                    cropHeight = l;
                }
            } else {
                cropHeight = l;
                cropWidth = l;
            }
            // These offsets centre the rect in the bitmap. Example: 480x360 in 1000x600 gives left
            // 260 and top 120.
            int k = (i - cropWidth) / 2;
            int i1 = (j - cropHeight) / 2;
            RectF rectf1 = new RectF(k, i1, k + cropWidth, i1 + cropHeight);
            cropHighlightView.setup(facedetecttask1.imageMatrix, rect, rectf1, facedetecttask1.activity.circleCrop, facedetecttask1.activity.aspectX != 0 && facedetecttask1.activity.aspectY != 0);
            facedetecttask1.activity.imageView.addHighlightView(cropHighlightView);
        }

        task.activity.imageView.invalidate( );
        // A highlight is preselected only when there is exactly one, either a single face or the
        // default rect; with several, none is selected here.
        if( task.activity.imageView.highlightViews.size( ) == 1) {
            task.activity.selectedHighlight = task.activity.imageView.highlightViews.get(0);
            task.activity.selectedHighlight.selected = true;
        }

        if( task.faceCount > 1) {
            Toast.makeText( task.activity, R.string.multiface_crop_help, Toast.LENGTH_SHORT).show( );
        }
    }
}
