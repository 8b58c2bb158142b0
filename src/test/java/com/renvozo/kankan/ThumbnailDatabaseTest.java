/*
 * Exercises the thumbnail cache through its singleton. Folders are built in memory as MediaBucket
 * lists of MediaFile entries and inserted, then read back to check file order, stored thumbnails
 * and the removal of rows whose files are gone. Each test starts from an empty card, and the first
 * test also expects the database to be empty then.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.kankan.tools.ThumbnailDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** The thumbnail cache tb_thumbs: one row per file, with its folder, time, thumbnail and hide flag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailDatabaseTest {
    private File card;
    private ThumbnailDatabase db;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
        // The instance comes from the shared getInstance, so every test works on the same cache
        // store.
        db = ThumbnailDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a folder whose files are named 0.jpg, 1.jpg and on, one per time given. The bucket's
     * own time is the first time given, not the largest.
     */
    private MediaBucket bucket(String folder, long... times) {
        ArrayList files = new ArrayList();
        for (int i = 0; i < times.length; i++) {
            MediaFile file = new MediaFile(null);
            file.path = folder + "/" + i + ".jpg";
            file.lastModified = times[i];
            files.add(file);
        }
        return new MediaBucket(folder, times[0], files);
    }

    /**
     * Wraps the buckets in the raw list that insertFolders takes, and returns that list.
     */
    private ArrayList insert(MediaBucket... buckets) {
        ArrayList list = new ArrayList();
        for (MediaBucket bucket : buckets) {
            list.add(bucket);
        }
        db.insertFolders(list);
        return list;
    }

    @Test
    public void insertedFoldersComeBackWithTheirFilesNewestFirst() {
        assertTrue(db.isEmpty());
        insert(bucket("/s/a", 10, 30, 20), bucket("/s/b", 5));

        assertFalse(db.isEmpty());
        ArrayList folders = db.getFolders(false);
        assertEquals(2, folders.size());
        MediaBucket a = (MediaBucket) folders.get(0);
        assertEquals("/s/a", a.path);
        // The folder's name is the last segment of its path.
        assertEquals("a", a.name);
        // The times 10, 30 and 20 come back ordered newest first. The folder's time is 30, though
        // the bucket was built with 10; 1.jpg comes first and 0.jpg last.
        assertEquals(30, a.lastModified);
        assertEquals("/s/a/1.jpg", a.getItem(0).path);
        assertEquals("/s/a/0.jpg", a.getItem(2).path);
    }

    @Test
    public void thumbnailsAreStoredPerFileAndTheFolderShowsItsNewest() {
        insert(bucket("/s/a", 10, 20));
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);

        db.saveThumbnail("/s/a/0.jpg", red);
        db.saveThumbnail("/s/a/1.jpg", blue);

        // A channel above 200 is checked instead of exact pixel values, so small changes from
        // storing the thumbnail do not fail the test.
        assertTrue(Color.red(db.getThumbnail("/s/a/0.jpg").getPixel(10, 10)) > 200);
        // 1.jpg has time 20, the newest, so the folder thumbnail is the blue one saved for it.
        Bitmap folder = db.getFolderThumbnail("/s/a");
        assertNotNull(folder);
        assertTrue(Color.blue(folder.getPixel(10, 10)) > 200);
        assertNull(db.getThumbnail("/s/a/none.jpg"));
    }

    @Test
    public void existingItemsDropTheRowsOfMissingFiles() throws Exception {
        String folder = new File(card, "a").getPath();
        File kept = EmulatedDevice.writePicture(new File(folder, "0.jpg"), Color.RED);
        insert(bucket(folder, 1, 2));

        // Only 0.jpg exists on the card, while 1.jpg is listed but missing. One item comes back,
        // and the folder read afterwards shows that the missing file's row was removed.
        ArrayList items = db.getExistingItems(folder);

        assertEquals(1, items.size());
        assertEquals(kept.getPath(), ((MediaFile) items.get(0)).path);
        assertEquals(1, ((MediaBucket) db.getFolders(false).get(0)).items.size());
    }
}
