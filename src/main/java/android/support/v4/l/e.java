package android.support.v4.l;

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
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midHash = hashes[mid];
            if (midHash < hash) {
                low = mid + 1;
            } else if (midHash > hash) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
