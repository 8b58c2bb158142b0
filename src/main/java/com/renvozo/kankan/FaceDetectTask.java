/*
 * Runs face detection in the background on a copy of the activity's bitmap scaled to at most 256
 * pixels wide. It then posts FaceCropTask to the UI handler, which reads this task's fields: the
 * image matrix, up to three faces, the face count and the inverted scale.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class FaceDetectTask implements Runnable {
    final CropImageActivity activity;
    Matrix imageMatrix;
    FaceDetector.Face[] faces;
    float scale;
    int faceCount;

    FaceDetectTask(CropImageActivity cropimageactivity) {
        activity = cropimageactivity;
        scale = 1.0f;
        faces = new FaceDetector.Face[3];
    }

    @Override
    public final void run() {
        imageMatrix = activity.imageView.getImageMatrix( );

        // Detect on a copy scaled down to at most 256 pixels wide
        Bitmap bitmap = activity.bitmap;
        if(bitmap == null) {
            bitmap = null;
        } else {
            int i = bitmap.getWidth( );
            if(i > 256) {
                // Example: a bitmap 1024 pixels wide gives scale 0.25; narrower bitmaps keep 1.
                scale = 256F / (float)bitmap.getWidth( );
            }
            Matrix matrix1 = new Matrix( );
            matrix1.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, activity.bitmap.getWidth( ),
                    activity.bitmap.getHeight( ), matrix1, true);
        }
        // The scale is inverted so FaceCropTask can multiply detector coordinates back to full
        // size; 0.25 becomes 4.
        scale = 1.0f / scale;
        // When detection is disabled or there is no bitmap, faceCount stays 0, so FaceCropTask
        // adds the centred default rect.
        if(bitmap != null && activity.faceDetectionEnabled) {
            FaceDetector facedetector = new FaceDetector(bitmap.getWidth( ), bitmap.getHeight( ),
                    faces.length);
            faceCount = facedetector.findFaces(bitmap, faces);
        }

        // Only a separate scaled copy is recycled; the check prevents recycling the activity's own
        // bitmap if createBitmap returned it unchanged.
        if(bitmap != null && bitmap != activity.bitmap) {
            bitmap.recycle( );
        }
        activity.handler.post(new FaceCropTask(this));
    }
}
