/*
 * Small string and file helpers that the material lists use when pruning entries.
 */
package com.renvozo.kankan.tools;

import java.io.File;

public final class IoUtils {
    /**
     * Returns the start of the n-th match, or -1 if there are fewer matches; searching "{" twice
     * in "a{b{" gives 3.
     */
    public static int indexOfOccurrence(String source, String str, int occurrence) {
        int index = -1, begin = 0;
        for (int i = 0; i < occurrence; i++) {
            index = source.indexOf(str, begin);
            if (index < 0) break;
            begin = index + 1;
        }
        return index;
    }

    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

}
