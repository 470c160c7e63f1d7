/*
 * Holds the zero-length arrays that empty SimpleArrayMaps share, and a binary search that covers
 * only the used prefix of a sorted hash array.
 */
package android.support.v4.util;

import java.util.Arrays;

/**
 * Shared empty arrays and the binary search used by SimpleArrayMap.
 */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first size entries of the sorted hashes for hash. Returns its index, or the
     * bitwise complement of the insertion point when it is absent.
     */
    static int binarySearch(int[] hashes, int size, int hash) {
        // Example: hashes {3, 7, 9} with size 3 and hash 8 gives insertion point 2, so the result
        // is -3 and ~(-3) is 2. When equal hashes repeat, any one of them may be matched.
        return Arrays.binarySearch(hashes, 0, size, hash);
    }
}
