package com.renvozo.kankan;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Starts the app under Robolectric (its host here), as the README says:
 * mvn -q test -Dtest=Start [-Dpictures=/a/folder/of/pictures]
 * The named folder is copied onto the emulated memory card (without one, a few small pictures are
 * made in two folders), the manifest's launcher activity is started, and once its scan has
 * finished the folders it lists are printed with their picture counts (also to
 * target/start.txt) and the screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File card = EmulatedDevice.insertEmptyCard();
        String pictures = System.getProperty("pictures");
        // An empty -Dpictures counts as unset, so the sample pictures are made instead.
        if (pictures != null && pictures.length() > 0) {
            File source = new File(pictures);
            // The folder keeps its own name on the card, so /x/Holiday lands as <card>/Holiday
            // with its subfolders.
            copyTree(source, new File(card, source.getName()));
        } else {
            // With no folder given, the card gets two folders: DCIM/Camera with two pictures and
            // Pictures/Trip with three.
            EmulatedDevice.writePicture(new File(card, "DCIM/Camera/IMG_0001.jpg"), Color.RED);
            EmulatedDevice.writePicture(new File(card, "DCIM/Camera/IMG_0002.jpg"), Color.BLUE);
            EmulatedDevice.writePicture(new File(card, "Pictures/Trip/beach.png"), Color.YELLOW);
            EmulatedDevice.writePicture(new File(card, "Pictures/Trip/hill.jpg"), Color.GREEN);
            EmulatedDevice.writePicture(new File(card, "Pictures/Trip/lake.png"), Color.CYAN);
        }

        // The cast holds only while the manifest's launcher activity is GalleryPickerActivity.
        GalleryPickerActivity activity = (GalleryPickerActivity) EmulatedDevice.startLauncher();
        EmulatedDevice.finishScan(activity);

        // A relative path, resolved against the working directory, which is the project root under
        // mvn. The stream flushes on each println.
        PrintStream listing = new PrintStream(new FileOutputStream("target/start.txt"), true, "UTF-8");
        for (ImageItem item : activity.folderAdapter.items) {
            // Items without a path are left out of the listing.
            if (item.path != null) {
                String line = item.displayName + " (" + item.count + ")  " + item.path;
                System.out.println(line);
                listing.println(line);
            }
        }
        listing.close();
        EmulatedDevice.saveScreen(activity, new File("target/start.png"));
        System.out.println("screen: target/start.png");
    }

    /**
     * Copies a file, or a folder with everything under it. A folder that cannot be listed
     * (listFiles gives null) is made but stays empty.
     */
    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(to, child.getName()));
                }
            }
        } else {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[65536];
                int n;
                // read gives -1 at end of file, which stops the loop; with a non-empty buffer it
                // never gives 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
