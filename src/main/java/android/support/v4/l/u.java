package android.support.v4.l;

import java.util.Map;

/**
 * Array-backed map: hashes in f are kept sorted, and entry i keeps its key at g[2i] and its value
 * at g[2i+1].
 */
public class u {
    // size of the smaller cached arrays
    private static final int j_2 = 4;
    // maximum number of cached arrays per size
    private static final int k = 10;
    private static final boolean a = false;
    // recycled arrays of size 4 and their count
    static Object[] b;
    static int c;
    // recycled arrays of size 8 and their count
    static Object[] d;
    static int e_2;
    // keys and values, interleaved
    Object[] g;
    // key hashes, sorted
    int[] f;
    private static final String i = "ArrayMap";
    // number of entries
    int h;

    /**
     * Starts with the shared empty arrays from e, so nothing is allocated until the first put.
     */
    public u() {
        this.f = e.a;
        this.g = e.c;
        this.h = 0;
    }

    /**
     * A capacity of 0 keeps the shared empty arrays; any other value goes through e, which may
     * reuse a cached array.
     */
    public u(int capacity) {
        if (capacity == 0) {
            this.f = e.a;
            this.g = e.c;
        } else {
            e(capacity);
        }
        this.h = 0;
    }

    /**
     * Copies the entries of map; a null map gives an empty map.
     */
    public u(u map) {
        this();
        if (map != null) {
            a(map);
        }
    }

    // returns arrays of the cached sizes to the static caches for reuse
    private static void a(int[] hashes, Object[] array, int size) {
        int index;
        // Only arrays of length 8 or 4 are cached; other lengths are left to the garbage
        // collector.
        if (hashes.length == 8) {
            // The lock on class a guards both caches, which all instances share.
            synchronized (a.class) {
                // At most k (10) arrays are kept per size; extras are dropped.
                if (e_2 < k) {
                    // Cached arrays form a linked list: slot 0 points to the previous head and
                    // slot 1 holds the matching hash array.
                    array[0] = d;
                    array[1] = hashes;
                    // Clears slots from the last used one down to 2, e.g. size 3 clears 5 to 2, so
                    // the cache keeps no old keys or values.
                    size = (size << 1) - 1;
                    for (index = size; index >= 2; index--) {
                        array[index] = null;
                    }
                    d = array;
                    e_2++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (a.class) {
                if (c < k) {
                    array[0] = b;
                    array[1] = hashes;
                    size = (size << 1) - 1;
                    for (index = size; index >= 2; index--) {
                        array[index] = null;
                    }
                    b = array;
                    c++;
                }
            }
        }
    }

    // takes cached arrays when the size matches a cache, otherwise allocates new ones
    private void e(int size) {
        if (size == 8) {
            synchronized (a.class) {
                if (d != null) {
                    // Pops the list head; its link slots 0 and 1 are cleared before it is used as
                    // entry storage.
                    Object[] cached = (Object[]) d;
                    this.g = cached;
                    d = (Object[]) cached[0];
                    this.f = (int[]) cached[1];
                    cached[0] = null;
                    cached[1] = null;
                    e_2--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (a.class) {
                if (b != null) {
                    Object[] cached = (Object[]) b;
                    this.g = cached;
                    b = (Object[]) cached[0];
                    this.f = (int[]) cached[1];
                    cached[0] = null;
                    cached[1] = null;
                    c--;
                    return;
                }
            }
        }
        // Other sizes, or an empty cache, get fresh arrays; the object array is twice the size,
        // e.g. 12 hashes need 24 slots.
        this.f = new int[size];
        this.g = new Object[(size << 1)];
    }

    // index of the null key, or the bitwise complement of the insertion point
    int a() {
        int count = this.h;
        if (count == 0) {
            return -1;
        }
        // Binary search over the first count hashes for 0, the hash stored for a null key.
        int index = e.a(this.f, count, 0);
        if (index < 0 || this.g[index << 1] == null) {
            return index;
        }
        // Several keys can share a hash, so scan forward and then backward over the run of equal
        // hashes.
        int end = index + 1;
        while (end < count && this.f[end] == 0) {
            if (this.g[end << 1] == null) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.f[i] == 0; i--) {
            if (this.g[i << 1] == null) {
                return i;
            }
        }
        // Not found: returns the complement of the end of the run, so a new entry goes after the
        // keys with the same hash.
        return end ^ -1;
    }

    public int a(Object key) {
        // A null key has no hashCode, so it is looked up by hash 0.
        return key == null ? a() : a(key, key.hashCode());
    }

    // index of the key, or the bitwise complement of the insertion point
    int a(Object key, int hash) {
        int count = this.h;
        if (count == 0) {
            return -1;
        }
        int index = e.a(this.f, count, hash);
        if (index < 0 || key.equals(this.g[index << 1])) {
            return index;
        }
        int end = index + 1;
        while (end < count && this.f[end] == hash) {
            if (key.equals(this.g[end << 1])) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.f[i] == hash; i--) {
            if (key.equals(this.g[i << 1])) {
                return i;
            }
        }
        return end ^ -1;
    }

    /**
     * Replaces the value of entry index and returns the old value.
     */
    public Object a(int index, Object value) {
        index = (index << 1) + 1;
        Object old = this.g[index];
        this.g[index] = value;
        return old;
    }

    /**
     * Grows storage to at least minimumCapacity entries, keeping the entries and handing the old
     * arrays to the cache.
     */
    public void a(int minimumCapacity) {
        if (this.f.length < minimumCapacity) {
            int[] oldHashes = this.f;
            Object[] oldArray = this.g;
            e(minimumCapacity);
            if (this.h > 0) {
                System.arraycopy(oldHashes, 0, this.f, 0, this.h);
                System.arraycopy(oldArray, 0, this.g, 0, this.h << 1);
            }
            // Old arrays are cached only after copying, since caching clears their slots.
            a(oldHashes, oldArray, this.h);
        }
    }

    public void a(u map) {
        int count = map.h;
        a(this.h + count);
        int index = 0;
        // A non-empty map must merge through put to keep hashes sorted; an empty one can copy
        // map's sorted arrays directly.
        if (this.h != 0) {
            while (index < count) {
                put(map.b(index), map.c(index));
                index++;
            }
        } else if (count > 0) {
            Object sourceHashes = map.f;
            Object sourceArray = map.g;
            System.arraycopy(sourceHashes, 0, this.f, 0, count);
            System.arraycopy(sourceArray, 0, this.g, 0, count << 1);
            this.h = count;
        }
    }

    /**
     * Linear scan of the value slots (odd indices); returns the entry index of the first match, or
     * -1.
     */
    int b(Object value) {
        int end = this.h << 1;
        Object[] array = this.g;
        int index = 1;
        if (value == null) {
            while (index < end) {
                if (array[index] == null) {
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

    public Object b(int index) {
        return this.g[index << 1];
    }

    public Object c(int index) {
        return this.g[(index << 1) + 1];
    }

    public void clear() {
        if (this.h != 0) {
            a(this.f, this.g, this.h);
            this.f = e.a;
            this.g = e.c;
            this.h = 0;
        }
    }

    public boolean containsKey(Object key) {
        return a(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return b(value) >= 0;
    }

    /**
     * Removes entry index and returns its value.
     */
    public Object d(int index) {
        Object old = this.g[(index << 1) + 1];
        // Removing the last entry returns the arrays to the cache and goes back to the shared
        // empty arrays.
        if (this.h <= 1) {
            a(this.f, this.g, this.h);
            this.f = e.a;
            this.g = e.c;
            this.h = 0;
        } else if (this.f.length > 8 && this.h < this.f.length / 3) {
            // shrink the storage when it is mostly empty
            int newSize = this.h > 8 ? this.h + (this.h >> 1) : 8;
            int[] oldHashes = this.f;
            Object[] oldArray = this.g;
            e(newSize);
            this.h--;
            if (index > 0) {
                System.arraycopy(oldHashes, 0, this.f, 0, index);
                System.arraycopy(oldArray, 0, this.g, 0, index << 1);
            }
            if (index < this.h) {
                System.arraycopy(oldHashes, index + 1, this.f, index, this.h - index);
                System.arraycopy(oldArray, (index + 1) << 1, this.g, index << 1, (this.h - index) << 1);
            }
        } else {
            this.h--;
            if (index < this.h) {
                System.arraycopy(this.f, index + 1, this.f, index, this.h - index);
                System.arraycopy(this.g, (index + 1) << 1, this.g, index << 1, (this.h - index) << 1);
            }
            // Clears the freed last slots so removed keys and values are not kept reachable.
            this.g[this.h << 1] = null;
            this.g[(this.h << 1) + 1] = null;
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
            if (size() != map.size()) {
                return false;
            }
            int i = 0;
            while (i < this.h) {
                // The other map may throw on null or foreign-type keys; either case counts as not
                // equal.
                try {
                    Object key = b(i);
                    Object value = c(i);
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
        int index = a(key);
        return index >= 0 ? this.g[(index << 1) + 1] : null;
    }

    @Override
    public int hashCode() {
        int[] hashes = this.f;
        Object[] array = this.g;
        int valueIndex = 1;
        int result = 0;
        for (int i = 0; i < this.h; i++) {
            Object value = array[valueIndex];
            int hash = hashes[i];
            // Sums value hash XOR key hash over all entries, as Map.hashCode does, so entry order
            // does not matter.
            result += (value == null ? 0 : value.hashCode()) ^ hash;
            valueIndex += 2;
        }
        return result;
    }

    public boolean isEmpty() {
        return this.h <= 0;
    }

    public Object put(Object key, Object value) {
        int hash;
        int index;
        if (key == null) {
            index = a();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = a(key, hash);
        }
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            Object old = this.g[valueIndex];
            this.g[valueIndex] = value;
            return old;
        }
        // Turns the insertion point back into a non-negative index.
        index = index ^ -1;
        if (this.h >= this.f.length) {
            int newSize;
            // Growth steps are 4, then 8, then 1.5 times the count, e.g. 8 entries grow to 12 and
            // 12 to 18.
            if (this.h >= 8) {
                newSize = this.h + (this.h >> 1);
            } else if (this.h >= 4) {
                newSize = 8;
            } else {
                newSize = 4;
            }
            int[] oldHashes = this.f;
            Object[] oldArray = this.g;
            e(newSize);
            // Copying whole arrays works because growth happens only when every slot is in use.
            if (this.f.length > 0) {
                System.arraycopy(oldHashes, 0, this.f, 0, oldHashes.length);
                System.arraycopy(oldArray, 0, this.g, 0, oldArray.length);
            }
            a(oldHashes, oldArray, this.h);
        }
        // Shifts later entries one slot right so hashes stay sorted.
        if (index < this.h) {
            System.arraycopy(this.f, index, this.f, index + 1, this.h - index);
            System.arraycopy(this.g, index << 1, this.g, (index + 1) << 1, (this.h - index) << 1);
        }
        this.f[index] = hash;
        this.g[index << 1] = key;
        this.g[(index << 1) + 1] = value;
        this.h++;
        return null;
    }

    public Object remove(Object key) {
        int index = a(key);
        return index >= 0 ? d(index) : null;
    }

    public int size() {
        return this.h;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Initial capacity guesses 28 characters per entry.
        StringBuilder stringBuilder = new StringBuilder(this.h * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.h; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object key = b(i);
            // A map holding itself prints "(this Map)" instead of recursing forever.
            if (key != this) {
                stringBuilder.append(key);
            } else {
                stringBuilder.append("(this Map)");
            }
            stringBuilder.append('=');
            Object value = c(i);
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
