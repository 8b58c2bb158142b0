package com.renvozo.kankan;

import java.util.Comparator;

// Compares two MediaFile items and returns zero if they have equivalent
// modification times, a negative value if the first has a more recent
// modification time or a positive value if the second modified more recently
public final class ModifiedTimeComparator implements Comparator {
    final ImageScanner scanner;

    public ModifiedTimeComparator(ImageScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        long t1 = ((MediaFile) obj1).lastModified;
        long t2 = ((MediaFile) obj2).lastModified;
        // Comparing instead of subtracting avoids overflow when narrowing the long difference to
        // int.
        if (t1 <= t2) {
            return t1 < t2 ? 1 : 0;
        }
        return -1;
    }
}
