package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The native folder scan and the parsing of its answer into buckets. */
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

    private static Set<String> names(JSONArray array) throws Exception {
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getString(i));
        }
        return names;
    }

    @Test
    public void scanListsEachFolderWithMediaAndSkipsHiddenExcludedAndOtherFiles() throws Exception {
        EmulatedDevice.writePicture(new File(card, "a/x.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "a/Y.PNG"), Color.RED);
        new File(card, "a/clip.mp4").createNewFile();
        new File(card, "a/readme.txt").createNewFile();
        new File(card, "a/.hidden.jpg").createNewFile();
        EmulatedDevice.writePicture(new File(card, "a/b/\"q\".jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, ".thumbnails/t.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "skip/s.jpg"), Color.RED);
        new File(card, "empty").mkdirs();

        JSONObject json = new JSONObject(jniScan.ScanFolders(card.getPath(), 0,
                new String[] { new File(card, "skip").getPath() }));

        assertEquals(2, json.length());
        assertEquals(new HashSet<String>(java.util.Arrays.asList("x.jpg", "Y.PNG", "clip.mp4")),
                names(json.getJSONArray(card.getPath() + "/a")));
        assertEquals(1, json.getJSONArray(card.getPath() + "/a/b").length());
        assertEquals("\"q\".jpg", json.getJSONArray(card.getPath() + "/a/b").getString(0));
    }

    @Test
    public void modeOneAndScanPicturesListOnlyTheFolderItself() throws Exception {
        EmulatedDevice.writePicture(new File(card, "a/x.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "a/b/y.jpg"), Color.RED);
        String folder = new File(card, "a").getPath();

        JSONObject one = new JSONObject(jniScan.ScanFolders(folder, 1, scanner.scanPaths));
        JSONObject pictures = new JSONObject(jniScan.ScanPictures(folder));

        assertEquals(1, one.length());
        assertEquals("x.jpg", one.getJSONArray(folder).getString(0));
        assertEquals(one.toString(), pictures.toString());
        assertEquals("{}", jniScan.ScanPictures(new File(card, "none").getPath()));
    }

    @Test
    public void clearFolderDeletesOnlyTheMediaFiles() throws Exception {
        EmulatedDevice.writePicture(new File(card, "a/x.jpg"), Color.RED);
        new File(card, "a/keep.txt").createNewFile();

        assertTrue(jniScan.ClearFolder(new File(card, "a").getPath()));

        assertEquals(1, new File(card, "a").list().length);
        assertTrue(new File(card, "a/keep.txt").exists());
    }

    @Test
    public void parseFoldersMakesBucketsWithTheNewestFileFirst() throws Exception {
        File older = EmulatedDevice.writePicture(new File(card, "Trip/old.jpg"), Color.RED);
        File newer = EmulatedDevice.writePicture(new File(card, "Trip/new.jpg"), Color.RED);
        older.setLastModified(1000000000000L);
        newer.setLastModified(1300000000000L);
        String json = "{\"" + card.getPath() + "/Trip\":[\"old.jpg\",\"new.jpg\"]}";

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
