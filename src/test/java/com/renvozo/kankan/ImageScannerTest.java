/*
 * Tests ImageScanner.parseFolders, which turns a JSON object mapping folder paths to file-name
 * lists into MediaBucket objects. Files are looked up on a fresh emulated card; items come out
 * newest first, and the bucket takes the newest file's time. A folder with an empty list makes no
 * bucket, and null, empty, "{}" or malformed input gives null rather than an empty list.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** The parsing of the folder scan's answer into buckets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScannerTest {
    private File card;
    private ImageScanner scanner;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
        scanner = new ImageScanner();
    }

    @Test
    public void parseFoldersMakesBucketsWithTheNewestFileFirst() throws Exception {
        File older = EmulatedDevice.writePicture(new File(card, "Trip/old.jpg"), Color.RED);
        File newer = EmulatedDevice.writePicture(new File(card, "Trip/new.jpg"), Color.RED);
        // The file written and listed first is made the older one, so the expected order can come
        // only from the modification times.
        older.setLastModified(1000000000000L);
        newer.setLastModified(1300000000000L);
        // a folder without files makes no bucket
        String json = "{\"" + card.getPath() + "/Trip\":[\"old.jpg\",\"new.jpg\"],\""
                + card.getPath() + "/Empty\":[]}";

        ArrayList buckets = scanner.parseFolders(json, null);

        assertEquals(1, buckets.size());
        MediaBucket bucket = (MediaBucket) buckets.get(0);
        assertEquals("Trip", bucket.name);
        assertEquals(card.getPath() + "/Trip", bucket.path);
        assertEquals(newer.getPath(), bucket.getItem(0).path);
        assertEquals(older.getPath(), bucket.getItem(1).path);
        assertEquals(1300000000000L, bucket.lastModified);
    }

    @Test
    public void parseFoldersGivesNullForNoFolders() {
        assertNull(scanner.parseFolders(null, null));
        assertNull(scanner.parseFolders("", null));
        assertNull(scanner.parseFolders("{}", null));
        assertNull(scanner.parseFolders("not json", null));
    }
}
