/*
 * Keeps a map in two parallel arrays, hashes in one and interleaved keys and values in the other,
 * and finds keys by binary search over the hashes. Lookups then scan the neighbours that share the
 * hash, and they return the complement of the insertion point when the key is absent, so put can
 * insert in place without a second search. Storage grows and shrinks in steps. Arrays that hold 4
 * or 8 entries are recycled through two static caches that all instances share, guarded by the
 * ArrayMap class lock. Keys are compared with equals, and the null key is allowed and stored with
 * hash 0.
 */
package android.support.v4.util;

import java.util.Map;

/**
 * Array-backed map: hashes in mHashes are kept sorted, and entry i keeps its key at mArray[2i] and
 * its value at mArray[2i+1].
 */
public class SimpleArrayMap {
    // size of the smaller cached arrays
    private static final int BASE_SIZE = 4;
    // maximum number of cached arrays per size
    private static final int CACHE_SIZE = 10;
    private static final boolean DEBUG = false;
    // recycled arrays of size 4 and their count
    static Object[] baseCache;
    /**
     * Always between 0 and CACHE_SIZE, and changed only while the ArrayMap class lock is held.
     */
    static int baseCacheSize;
    // recycled arrays of size 8 and their count
    static Object[] twiceBaseCache;
    static int twiceBaseCacheSize;
    // keys and values, interleaved
    Object[] mArray;
    // key hashes, sorted
    int[] mHashes;
    private static final String TAG = "ArrayMap";
    // number of entries
    int mSize;

    /**
     * Starts with the shared empty arrays from ContainerHelpers, so nothing is allocated until the
     * first put.
     */
    public SimpleArrayMap() {
        // Sharing these zero-length arrays works because put sees mSize >= mHashes.length (0 >= 0)
        // and allocates its own arrays before it writes anything.
        this.mHashes = ContainerHelpers.EMPTY_INTS;
        this.mArray = ContainerHelpers.EMPTY_OBJECTS;
        this.mSize = 0;
    }

    /**
     * A capacity of 0 keeps the shared empty arrays; any other value goes through
     * allocArrays, which may reuse a cached array.
     */
    public SimpleArrayMap(int capacity) {
        if (capacity == 0) {
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            // Example: a capacity of 4 or 8 can take a recycled array from the cache; a capacity
            // of 5 always gets fresh arrays.
            allocArrays(capacity);
        }
        this.mSize = 0;
    }

    /**
     * Copies the entries of map; a null map gives an empty map.
     */
    public SimpleArrayMap(SimpleArrayMap map) {
        // this() leaves mSize at 0, so putAll takes its direct-copy path instead of inserting one
        // entry at a time.
        this();
        if (map != null) {
            putAll(map);
        }
    }

    // returns arrays of the cached sizes to the static caches for reuse
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        int index;
        // Only arrays of length 8 or 4 are cached; other lengths are left to the garbage
        // collector.
        if (hashes.length == (BASE_SIZE * 2)) {
            // The lock on class ArrayMap guards both caches, which all instances share.
            synchronized (ArrayMap.class) {
                // At most CACHE_SIZE (10) arrays are kept per size; extras are dropped.
                if (twiceBaseCacheSize < CACHE_SIZE) {
                    // Cached arrays form a linked list: slot 0 points to the previous head and
                    // slot 1 holds the matching hash array.
                    array[0] = twiceBaseCache;
                    array[1] = hashes;
                    // Clears slots from the last used one down to 2, e.g. size 3 clears 5 to 2, so
                    // the cache keeps no old keys or values.
                    size = (size << 1) - 1;
                    // With a size of 1 nothing is cleared here, because the entry's two slots are
                    // the link slots that were just overwritten.
                    for (index = size; index >= 2; index--) {
                        array[index] = null;
                    }
                    // The freed array becomes the new head of the list, so the caches hand arrays
                    // out last in, first out.
                    twiceBaseCache = array;
                    twiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == BASE_SIZE) {
            synchronized (ArrayMap.class) {
                if (baseCacheSize < CACHE_SIZE) {
                    array[0] = baseCache;
                    array[1] = hashes;
                    size = (size << 1) - 1;
                    for (index = size; index >= 2; index--) {
                        array[index] = null;
                    }
                    baseCache = array;
                    baseCacheSize++;
                }
            }
        }
    }

    // takes cached arrays when the size matches a cache, otherwise allocates new ones
    private void allocArrays(int size) {
        if (size == (BASE_SIZE * 2)) {
            synchronized (ArrayMap.class) {
                if (twiceBaseCache != null) {
                    // Pops the list head; its link slots 0 and 1 are cleared before it is used as
                    // entry storage.
                    Object[] cached = twiceBaseCache;
                    this.mArray = cached;
                    twiceBaseCache = (Object[]) cached[0];
                    // The reused hash array may still hold old hashes, but lookups only search the
                    // first mSize of them, so the old values are never read.
                    this.mHashes = (int[]) cached[1];
                    cached[0] = null;
                    cached[1] = null;
                    twiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == BASE_SIZE) {
            synchronized (ArrayMap.class) {
                if (baseCache != null) {
                    Object[] cached = baseCache;
                    this.mArray = cached;
                    baseCache = (Object[]) cached[0];
                    this.mHashes = (int[]) cached[1];
                    cached[0] = null;
                    cached[1] = null;
                    baseCacheSize--;
                    return;
                }
            }
        }
        // Other sizes, or an empty cache, get fresh arrays; the object array is twice the size,
        // e.g. 12 hashes need 24 slots.
        this.mHashes = new int[size];
        this.mArray = new Object[(size << 1)];
    }

    // index of the null key, or the bitwise complement of the insertion point
    int indexOfNull() {
        int count = this.mSize;
        // -1 is ~0, meaning insertion point 0 in an empty map.
        if (count == 0) {
            return -1;
        }
        // Binary search over the first count hashes for 0, the hash stored for a null key.
        int index = ContainerHelpers.binarySearch(this.mHashes, count, 0);
        // A negative index means no key has hash 0, so the insertion point is returned as it is.
        if (index < 0 || this.mArray[index << 1] == null) {
            return index;
        }
        // Several keys can share a hash, so scan forward and then backward over the run of equal
        // hashes.
        int end = index + 1;
        while (end < count && this.mHashes[end] == 0) {
            if (this.mArray[end << 1] == null) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.mHashes[i] == 0; i--) {
            if (this.mArray[i << 1] == null) {
                return i;
            }
        }
        // Not found: returns the complement of the end of the run, so a new entry goes after the
        // keys with the same hash.
        return end ^ -1;
    }

    public int indexOfKey(Object key) {
        // A null key has no hashCode, so it is looked up by hash 0.
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    // index of the key, or the bitwise complement of the insertion point
    int indexOf(Object key, int hash) {
        int count = this.mSize;
        // An empty map returns -1, which is ~0, so put inserts at index 0.
        if (count == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.mHashes, count, hash);
        // key must be non-null here because equals is called on it; indexOfKey sends the null key
        // to indexOfNull instead.
        if (index < 0 || key.equals(this.mArray[index << 1])) {
            return index;
        }
        int end = index + 1;
        while (end < count && this.mHashes[end] == hash) {
            if (key.equals(this.mArray[end << 1])) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.mHashes[i] == hash; i--) {
            if (key.equals(this.mArray[i << 1])) {
                return i;
            }
        }
        // Example: hashes {5, 5, 9} with a new key of hash 5 that equals neither stored key stops
        // end at 2 and returns -3, so put inserts at 2.
        return end ^ -1;
    }

    /**
     * Replaces the value of entry index and returns the old value.
     */
    public Object setValueAt(int index, Object value) {
        // Converts the entry index to its value slot, so entry 3 maps to slot 7.
        index = (index << 1) + 1;
        Object old = this.mArray[index];
        this.mArray[index] = value;
        return old;
    }

    /**
     * Grows storage to at least minimumCapacity entries, keeping the entries and handing the old
     * arrays to the cache.
     */
    public void ensureCapacity(int minimumCapacity) {
        // Storage never shrinks here; a smaller minimumCapacity does nothing.
        if (this.mHashes.length < minimumCapacity) {
            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            // Sizes of 4 or 8 may get recycled arrays from the cache; the entries are copied in
            // afterwards.
            allocArrays(minimumCapacity);
            if (this.mSize > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, this.mSize);
                System.arraycopy(oldArray, 0, this.mArray, 0, this.mSize << 1);
            }
            // Old arrays are cached only after copying, since caching clears their slots.
            freeArrays(oldHashes, oldArray, this.mSize);
        }
    }

    public void putAll(SimpleArrayMap map) {
        int count = map.mSize;
        // Reserves room for the worst case, where none of the keys in map are already present.
        ensureCapacity(this.mSize + count);
        int index = 0;
        // A non-empty map must merge through put to keep hashes sorted; an empty one can copy
        // map's sorted arrays directly.
        if (this.mSize != 0) {
            while (index < count) {
                put(map.keyAt(index), map.valueAt(index));
                index++;
            }
        } else if (count > 0) {
            // The copy keeps map's sorted order as it is. ensureCapacity has already made the
            // arrays hold at least count entries.
            System.arraycopy(map.mHashes, 0, this.mHashes, 0, count);
            System.arraycopy(map.mArray, 0, this.mArray, 0, count << 1);
            this.mSize = count;
        }
    }

    /**
     * Linear scan of the value slots (odd indices); returns the entry index of the first match, or
     * -1.
     */
    int indexOfValue(Object value) {
        // end is twice mSize, the first slot after the last value.
        int end = this.mSize << 1;
        Object[] array = this.mArray;
        int index = 1;
        if (value == null) {
            while (index < end) {
                if (array[index] == null) {
                    // Halving the slot gives the entry, so slot 5 is entry 2.
                    return index >> 1;
                }
                index += 2;
            }
        } else {
            while (index < end) {
                if (value.equals(array[index])) {
                    return index >> 1;
                }
                index += 2;
            }
        }
        return -1;
    }

    public Object keyAt(int index) {
        return this.mArray[index << 1];
    }

    public Object valueAt(int index) {
        return this.mArray[(index << 1) + 1];
    }

    public void clear() {
        if (this.mSize != 0) {
            // Only arrays of 4 or 8 entries reach the cache; freeArrays ignores other lengths.
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        }
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Removes entry index and returns its value.
     */
    public Object removeAt(int index) {
        // The value is read first because freeArrays below may clear the array's slots.
        Object old = this.mArray[(index << 1) + 1];
        // Removing the last entry returns the arrays to the cache and goes back to the shared
        // empty arrays.
        if (this.mSize <= 1) {
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        } else if (this.mHashes.length > (BASE_SIZE * 2) && this.mSize < this.mHashes.length / 3) {
            // shrink the storage when it is mostly empty
            int newSize = this.mSize > (BASE_SIZE * 2) ? this.mSize + (this.mSize >> 1) : (BASE_SIZE * 2);
            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            allocArrays(newSize);
            // mSize is lowered before the copies, so it already gives the count after removal. The
            // two copies join the entries before and after index and leave out the removed one.
            // The old arrays are not passed to freeArrays.
            this.mSize--;
            if (index > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, index);
                System.arraycopy(oldArray, 0, this.mArray, 0, index << 1);
            }
            if (index < this.mSize) {
                System.arraycopy(oldHashes, index + 1, this.mHashes, index, this.mSize - index);
                System.arraycopy(oldArray, (index + 1) << 1, this.mArray, index << 1, (this.mSize - index) << 1);
            }
        } else {
            this.mSize--;
            if (index < this.mSize) {
                // The later entries shift left one place in the same arrays, so the hashes stay
                // sorted.
                System.arraycopy(this.mHashes, index + 1, this.mHashes, index, this.mSize - index);
                System.arraycopy(this.mArray, (index + 1) << 1, this.mArray, index << 1, (this.mSize - index) << 1);
            }
            // Clears the freed last slots so removed keys and values are not kept reachable.
            this.mArray[this.mSize << 1] = null;
            this.mArray[(this.mSize << 1) + 1] = null;
        }
        return old;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            // Since the sizes are equal, finding every key of this map in map with an equal value
            // shows both maps hold the same entries.
            if (size() != map.size()) {
                return false;
            }
            int i = 0;
            while (i < this.mSize) {
                // The other map may throw on null or foreign-type keys; either case counts as not
                // equal.
                try {
                    Object key = keyAt(i);
                    Object value = valueAt(i);
                    Object mapValue = map.get(key);
                    // A null value matches only if the other map really holds the key, not just
                    // returns null for it.
                    if (value == null) {
                        if (mapValue != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!value.equals(mapValue)) {
                        return false;
                    }
                    i++;
                } catch (NullPointerException ex) {
                    return false;
                } catch (ClassCastException ex) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        // Null is returned both for an absent key and for a key mapped to null; containsKey tells
        // the two apart.
        return index >= 0 ? this.mArray[(index << 1) + 1] : null;
    }

    @Override
    public int hashCode() {
        int[] hashes = this.mHashes;
        Object[] array = this.mArray;
        int valueIndex = 1;
        int result = 0;
        for (int i = 0; i < this.mSize; i++) {
            Object value = array[valueIndex];
            // This is the stored key hash, 0 for the null key, so the key's hashCode is not called
            // again.
            int hash = hashes[i];
            // Sums value hash XOR key hash over all entries, as Map.hashCode does, so entry order
            // does not matter.
            result += (value == null ? 0 : value.hashCode()) ^ hash;
            valueIndex += 2;
        }
        return result;
    }

    public boolean isEmpty() {
        return this.mSize <= 0;
    }

    public Object put(Object key, Object value) {
        int hash;
        int index;
        if (key == null) {
            index = indexOfNull();
            // Hash 0 matches the value indexOfNull searches for, which keeps the null key in
            // sorted position.
            hash = 0;
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        if (index >= 0) {
            // The key is already present, so only its value changes; the size stays the same and
            // the old value is returned.
            int valueIndex = (index << 1) + 1;
            Object old = this.mArray[valueIndex];
            this.mArray[valueIndex] = value;
            return old;
        }
        // Turns the insertion point back into a non-negative index.
        index = index ^ -1;
        // mSize equal to the capacity means every slot is taken, so the map must grow before it
        // can insert.
        if (this.mSize >= this.mHashes.length) {
            int newSize;
            // Growth steps are 4, then 8, then 1.5 times the count, e.g. 8 entries grow to 12 and
            // 12 to 18.
            if (this.mSize >= (BASE_SIZE * 2)) {
                newSize = this.mSize + (this.mSize >> 1);
            } else if (this.mSize >= BASE_SIZE) {
                newSize = BASE_SIZE * 2;
            } else {
                newSize = BASE_SIZE;
            }
            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            allocArrays(newSize);
            // Copying whole arrays works because growth happens only when every slot is in use.
            if (this.mHashes.length > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, oldHashes.length);
                System.arraycopy(oldArray, 0, this.mArray, 0, oldArray.length);
            }
            // The empty shared arrays have length 0 and are never cached, so the first growth
            // frees nothing.
            freeArrays(oldHashes, oldArray, this.mSize);
        }
        // Shifts later entries one slot right so hashes stay sorted.
        if (index < this.mSize) {
            // Example: inserting at index 1 in a map of 3 moves hashes 1..2 to 2..3 and object
            // slots 2..5 to 4..7.
            System.arraycopy(this.mHashes, index, this.mHashes, index + 1, this.mSize - index);
            System.arraycopy(this.mArray, index << 1, this.mArray, (index + 1) << 1, (this.mSize - index) << 1);
        }
        this.mHashes[index] = hash;
        this.mArray[index << 1] = key;
        this.mArray[(index << 1) + 1] = value;
        this.mSize++;
        // Null here means the key was new, but put returns the same null when it replaces a null
        // value.
        return null;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        // A key that is absent and a key mapped to null both return null.
        return index >= 0 ? removeAt(index) : null;
    }

    public int size() {
        return this.mSize;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Initial capacity guesses 28 characters per entry.
        StringBuilder stringBuilder = new StringBuilder(this.mSize * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object key = keyAt(i);
            // A map holding itself prints "(this Map)" instead of recursing forever.
            if (key != this) {
                // append(Object) writes "null" for a null key or value.
                stringBuilder.append(key);
            } else {
                stringBuilder.append("(this Map)");
            }
            stringBuilder.append('=');
            Object value = valueAt(i);
            if (value != this) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
