package android.support.v4.l;

import java.util.Arrays;

/**
 * Shared empty arrays and the binary search used by u.
 */
class e {
    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /**
     * Searches the first size entries of the sorted hashes for hash. Returns its index, or the
     * bitwise complement of the insertion point when it is absent.
     */
    static int a(int[] hashes, int size, int hash) {
        return Arrays.binarySearch(hashes, 0, size, hash);
    }
}
