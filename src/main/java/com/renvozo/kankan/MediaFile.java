/*
 * Wraps one image or video path and answers questions about it through the ContentResolver, the
 * file system and EXIF: MediaStore id, uri, bucket, duration, size, mime type and rotation, plus
 * bitmaps decoded at several sizes. Decoding goes through ShareIntents, which picks the sample
 * size, and rotation is applied after decoding. ImageManager.isVideo chooses between the video and
 * image tables for the MediaStore lookups. Width and height come lazily from a bounds-only decode
 * and are cached. rotate writes the EXIF orientation and keeps the angle for png and gif paths.
 */
package com.renvozo.kankan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.ThumbnailLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class MediaFile {
    /**
     * Columns that queryMedia reads for image rows; the video projection adds duration, which
     * getDurationText reads.
     */
    public static final String[] imageProjection = {"_id", "_data", "mime_type"};
    public static final String[] videoProjection = {"_id", "_data", "mime_type", "duration"};
    public String displayName;
    /**
     * Both dimensions hold -1 until loadDimensions has run, and 0 after a FileNotFoundException.
     */
    private int height;
    private int width;
    protected ContentResolver resolver;
    public String path;
    public int size;
    public long lastModified;
    /**
     * Angle in degrees stored by rotate; getRotation returns it only for png and gif paths.
     */
    private int cachedRotation;
    /**
     * Created in rotate the first time it is needed and reused by later calls.
     */
    private ExifInterface exif;

    /**
     * path is not set here, but most methods dereference it, so it must be assigned before they
     * are used.
     */
    public MediaFile(ContentResolver contentResolver) {
        this.width = -1;
        this.height = -1;
        this.resolver = contentResolver;
    }

    public static boolean isSupported() {
        return false;
    }

    /**
     * Selects rows of the external video or image table whose _data column equals path, bound as a
     * parameter. The cursor may be null, and the caller must close it.
     */
    private Cursor queryMedia() {
        Cursor cursor = null;

        if (ImageManager.isVideo(this)) {
            ContentResolver videoResolver = this.resolver;
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] videoColumns = videoProjection;
            String[] videoArgs = new String[1];
            videoArgs[0] = this.path;
            cursor = videoResolver.query(videoUri, videoColumns, "(_data=?)", videoArgs, null);
        } else {
            ContentResolver imageResolver = this.resolver;
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] imageColumns = imageProjection;
            String[] imageArgs = new String[1];
            imageArgs[0] = this.path;
            cursor = imageResolver.query(imageUri, imageColumns, "(_data=?)", imageArgs, null);
        }

        return cursor;
    }

    /**
     * Reads only the header, so no pixels are allocated. A missing file returns early and leaves
     * -1, so later getWidth and getHeight calls try again. A FileNotFoundException on open stores
     * 0 instead, which stops further attempts.
     */
    private void loadDimensions() {
        ParcelFileDescriptor descriptor = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            File file = new File(this.path);
            if (!file.exists()) {
                ShareIntents.closeDescriptor(null);
                return;
            }

            descriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            ThreadDecodeManager.getInstance().decodeFileDescriptor(
                    descriptor.getFileDescriptor(), options);

            this.width = options.outWidth;
            this.height = options.outHeight;
        } catch (FileNotFoundException e) {
            this.width = 0;
            this.height = 0;
        } finally {
            ShareIntents.closeDescriptor(descriptor);
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: 6 gives 90, 3 gives 180, 8 gives 270. Any other
     * value, a missing tag or a file that cannot be opened gives 0.
     */
    private int readExifRotation() {
        ExifInterface exifInterface = null;
        int rotation = 0;

        try {
            exifInterface = new ExifInterface(this.path);
        } catch (IOException e) {
            DebugLog.trace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt("Orientation", -1);

            if (orientation != -1) {
                switch (orientation) {
                    case 6:
                        rotation = 90;
                        break;
                    case 3:
                        rotation = 180;
                        break;
                    case 8:
                        rotation = 270;
                }
            }
        }

        return rotation;
    }

    /**
     * Paths starting with content are decoded through the resolver and all others as files; a
     * missing file gives null. targetWidth and maxPixels feed ShareIntents' sample-size choice,
     * where -1 means no limit. applyRotation turns the result by getRotation.
     */
    public final Bitmap getBitmap(int targetWidth, int maxPixels, boolean applyRotation,
                                  boolean purgeable) {
        Bitmap bitmap;
        if (this.path.startsWith("content")) {
            Bitmap decoded = ShareIntents.decodeUri(targetWidth, maxPixels,
                    Uri.parse(this.path), this.resolver, purgeable);
            bitmap = decoded;
            if ((bitmap != null) && (applyRotation)) {
                bitmap = ShareIntents.rotateBitmap(bitmap, getRotation());
            }
        } else {
            File file = new File(this.path);
            if (!file.exists()) {
                bitmap = null;
            } else {
                bitmap = ShareIntents.decodeFile(targetWidth, maxPixels, file, purgeable);
                if ((bitmap != null) && (applyRotation)) {
                    bitmap = ShareIntents.rotateBitmap(bitmap, getRotation());
                }
            }
        }

        return bitmap;
    }

    /**
     * A content path is decoded with a 480-pixel target and a budget of 3145728 (3×1024×1024)
     * pixels. For a 4000x3000 image the bounds are 2 and min(8, 6) = 6, rounded to sample size 8,
     * giving 500x375. File paths use a MediaStore mini thumbnail for videos and ThumbnailLoader
     * for images. They rotate by EXIF alone through readExifRotation, never by the stored png or
     * gif angle.
     */
    public final Bitmap getThumbnail(boolean applyRotation) {
        Bitmap thumbnail = null;

        if (this.path.startsWith("content")) {
            thumbnail = ShareIntents.decodeUri(480, 3145728, Uri.parse(this.path), this.resolver, true);

            if ((thumbnail != null) && (applyRotation)) {
                thumbnail = ShareIntents.rotateBitmap(thumbnail, getRotation());
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            if (ImageManager.isVideo(this)) {
                long mediaId = getMediaId();

                if (mediaId != -1) {
                    // A video with no MediaStore row has no id, so its thumbnail stays null.
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.resolver, mediaId, MediaStore.Video.Thumbnails.MINI_KIND, options);
                }
            } else {
                thumbnail = ThumbnailLoader.loadThumbnail(this.path);
            }

            if (thumbnail != null && applyRotation) {
                thumbnail = ShareIntents.rotateBitmap(thumbnail, readExifRotation());
            }
        }
        return thumbnail;
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * The MediaStore bucket_id of the file's row, or -1 when the file has no row.
     */
    public final long getBucketId() {
        long bucketId = -1L;
        Uri uri = ImageManager.isVideo(this) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = this.resolver.query(uri, new String[] {"bucket_id"}, "(_data=?)",
                new String[] {this.path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bucketId = cursor.getLong(0);
            }
            cursor.close();
        }
        return bucketId;
    }

    public final boolean rotate(int degrees) {
        boolean result = true;
        // Adds the turn to the current angle modulo 360. For example, 0 plus -90 gives -90; the
        // switch shifts it to 270 and writes orientation 8, while -90 itself is what
        // cachedRotation stores.
        int rotation = (getRotation() + degrees) % 360;

        try {
            int normalized = rotation % 360;
            int orientation;
            // Reverses the EXIF mapping: 0 becomes 1, 90 becomes 6, 180 becomes 3 and 270 becomes
            // 8. Any angle that is not a multiple of 90 falls back to 1.
            switch (normalized < 0 ? normalized + 360 : normalized) {
                case 0:
                    orientation = 1;
                    break;
                case 90:
                    orientation = 6;
                    break;
                case 180:
                    orientation = 3;
                    break;
                case 270:
                    orientation = 8;
                    break;
                default:
                    orientation = 1;
                    break;
            }
            String strRotation = Integer.toString(orientation);
            if (this.exif == null) {
                try {
                    this.exif = new ExifInterface(this.path);
                } catch (IOException e) {
                    DebugLog.trace();
                }
            }
            this.exif.setAttribute("Orientation", strRotation);

            if (this.exif != null) {
                // saveAttributes rewrites the EXIF data in the file. Exceptions anywhere in this
                // block are caught and traced, and the method still returns true.
                this.exif.saveAttributes();
            }

        } catch (Exception e) {
            DebugLog.trace();

        }

        // Stored so getRotation can report the new angle for png and gif paths, where it does not
        // read EXIF.
        if (rotation != this.cachedRotation) {
            this.cachedRotation = rotation;

        }
        return result;
    }

    /**
     * Builds a 200x200 tile in four steps: load the thumbnail, rotate it by getRotation, scale the
     * shorter side to 200, then crop the centre. Returns null when path or resolver is null, no
     * thumbnail loads, or a video has no MediaStore id.
     */
    public final Bitmap getSquareThumbnail() {
        Bitmap thumbnail = null;

        if ((this.path != null) && (this.resolver != null)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            if (ImageManager.isVideo(this)) {
                long mediaId = getMediaId();
                if (mediaId != -1L) {
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.resolver, mediaId, MediaStore.Video.Thumbnails.MINI_KIND, options);
                }

            } else if (this.path != null) {
                thumbnail = ThumbnailLoader.loadThumbnail(this.path);
            }

            if (thumbnail != null) {
                Bitmap rotated = ShareIntents.rotateBitmap(thumbnail, getRotation());

                if (rotated == null) {
                    thumbnail = null;
                } else {
                    float scale;
                    if (rotated.getWidth() < rotated.getHeight()) {
                        scale = 200.0F / rotated.getWidth();
                    } else {
                        scale = 200.0F / rotated.getHeight();
                    }
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);

                    float bitmapWidth = rotated.getWidth();
                    float bitmapHeight = rotated.getHeight();
                    // scale the shorter side to 200px unless it is already close to that size
                    if (bitmapWidth / bitmapHeight > 1.0F) {
                        // For example, 800x400 gives 200/400 = 0.5, which is outside 0.9..1.0, so
                        // the image scales to 400x200.
                        float shortSideScale = 200.0F / bitmapHeight;
                        if ((shortSideScale < 0.9F) || (shortSideScale > 1.0F)) {
                            matrix.setScale(shortSideScale, shortSideScale);
                        } else {
                            matrix = null;
                        }
                    } else {
                        // Portrait and square images scale by their width. For example, 210x220
                        // gives 200/210 ≈ 0.952, which is inside 0.9..1.0, so the image stays
                        // unscaled and its short side is still at least 200.
                        float shortSideScale = 200.0F / bitmapWidth;
                        if ((shortSideScale < 0.9F) || (shortSideScale > 1.0F)) {
                            matrix.setScale(shortSideScale, shortSideScale);
                        } else {
                            matrix = null;
                        }
                    }

                    Bitmap scaled;
                    if (matrix != null) {
                        scaled = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
                    } else {
                        scaled = rotated;
                    }

                    // Each intermediate bitmap is recycled once a different bitmap replaces it.
                    if (scaled != rotated) {
                        rotated.recycle();
                    }

                    // crop the centred 200x200 square
                    int offsetX = Math.max(0, scaled.getWidth() - 200);
                    int offsetY = Math.max(0, scaled.getHeight() - 200);

                    // Skips half the excess on each axis: the 400x200 example crops from x 100,
                    // and the unscaled 210x220 from (5, 10).
                    thumbnail = Bitmap.createBitmap(scaled, offsetX / 2, offsetY / 2, 200, 200);

                    if (thumbnail != scaled) {
                        scaled.recycle();
                    }
                }
            }
        }

        return thumbnail;
    }

    /**
     * Decodes under a pixel budget only, with no width target, applies rotation, and does not use
     * purgeable options.
     */
    public final Bitmap getScaledBitmap(int maxPixels) {
        return getBitmap(-1, maxPixels, true, false);
    }

    /**
     * Prefers the MediaStore content uri, which is the media base uri with the row id appended.
     * With no row it falls back to a file uri, so the result is never null.
     */
    public final Uri getUri() {
        Uri uri = null;

        long mediaId = getMediaId();
        if (ImageManager.isVideo(this)) {
            Uri baseUri = Uri.parse("content://media/external/video/media");
            if (mediaId != -1) {
                uri = Uri.withAppendedPath(baseUri, "" + mediaId);
            }

            if (uri == null) {
                uri = Uri.fromFile(new File(this.path));
            }
        } else {
            Uri baseUri = Uri.parse("content://media/external/images/media");
            if (mediaId != -1)
                uri = Uri.withAppendedPath(baseUri, "" + mediaId);
            if (uri == null) {
                uri = Uri.fromFile(new File(this.path));
            }
        }

        return uri;
    }

    public final InputStream openStream() {
        InputStream stream = null;

        try {
            if (getUri() != null)
                stream = this.resolver
                        .openInputStream(getUri());
        } catch (IOException e) {
        }
        return stream;
    }

    /**
     * png and gif paths return the angle stored by rotate. Every other path reads EXIF on each
     * call through ShareIntents.getExifRotation.
     */
    public final int getRotation() {
        if ((this.path.endsWith(".png")) || (this.path.endsWith(".gif"))) {
            return this.cachedRotation;
        }
        return ShareIntents.getExifRotation(this.path);
    }

    /**
     * Matches equals: the hash of the path, so a HashSet finds another instance of the same file.
     */
    @Override
    public final int hashCode() {
        return this.path != null ? this.path.hashCode() : 0;
    }

    /**
     * True when the file cannot be written, so it cannot be rotated or deleted.
     */
    public final boolean isReadOnly() {
        return !new File(this.path).canWrite();
    }

    @Override
    public final boolean equals(Object o) {
        // Equal exactly when the other object is a MediaFile with an equal path, which matches
        // hashCode.
        boolean b = false;
        if (o == null) {
            return false;
        } else if (o instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile) o;
            b = this.path.equals(mediaFile.path);
        }

        return b;
    }

    /**
     * Returns the last segment of the path and also keeps it in displayName.
     */
    public final String getDisplayName() {
        this.displayName = new File(this.path).getName();
        return this.displayName;
    }

    /**
     * Formats the duration column, in milliseconds, as minutes:seconds with seconds padded to two
     * digits. 125000 gives 2:05, and 3725000 gives 62:05 because minutes are never split into
     * hours. With several matching rows the last one wins; no cursor or no row gives null.
     */
    public final String getDurationText() {
        String durationText = null;

        Cursor cursor = queryMedia();
        String temp = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                long minutes = duration / 1000 / 60;
                long seconds = duration / 1000 % 60;

                temp = minutes + ":" + (seconds >= 10 ? seconds : "0" + seconds);
            }

            try {
                cursor.close();
            } catch (Exception e) {
                DebugLog.trace();
            }
            durationText = temp;
        }
        return durationText;
    }

    /**
     * Loaded lazily and cached, with -1 as the not-yet-loaded marker; getHeight follows the same
     * rule.
     */
    public final int getWidth() {
        if (this.width == -1) {
            loadDimensions();
        }
        return this.width;
    }

    public final int getHeight() {
        if (this.height == -1) {
            loadDimensions();
        }
        return this.height;
    }

    /**
     * Returns the _id of the first matching row, or -1 when the query returns null or no row. The
     * video branch also requires at least one column before it reads.
     */
    public final long getMediaId() {
        long mediaId = -1;

        if (ImageManager.isVideo(this)) {
            Cursor cursor = queryMedia();
            long id = -1;
            if ((cursor != null) && (cursor.getColumnCount() > 0)) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                }

                try {
                    cursor.close();
                } catch (Exception e) {
                    DebugLog.trace();
                }

                mediaId = id;
            } else if (cursor != null) {
                cursor.close();
            }
        } else {
            Cursor cursor = queryMedia();

            long id = -1;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                }

                try {
                    cursor.close();
                } catch (Exception e) {
                    DebugLog.trace();
                }

                mediaId = id;
            }

        }

        return mediaId;
    }

    /**
     * True for any mime type other than jpeg, png, gif and jpg, including the null returned for
     * videos. photo.JPG maps to image/jpg and so counts as supported.
     */
    public final boolean isUnsupportedFormat() {
        String mimeType = getMimeType();

        return !("image/jpeg".equals(mimeType))
                && !("image/png".equals(mimeType))
                && !("image/gif".equals(mimeType))
                && !("image/jpg".equals(mimeType));
    }

    /**
     * Built from the lowercased extension, not from the MediaStore mime_type column; a/b.Jpeg
     * gives image/jpeg. With no dot, lastIndexOf returns -1 and the whole path is used. Videos
     * give null.
     */
    public final String getMimeType() {
        String str = this.path.substring(1 + this.path.lastIndexOf("."), this.path.length()).toLowerCase();

        if (ImageManager.isVideo(this)) {
            return null;
        }

        return "image/" + str;
    }
}
