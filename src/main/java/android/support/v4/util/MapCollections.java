/*
 * Builds the key, value and entry views that an index-based map hands out, plus static helpers for
 * bulk key operations. Subclasses supply the size and the per-index read, write and removal. Each
 * view creates a fresh IndexIterator that reads through these methods, so the views never copy
 * entries and always show the map's current contents. Removing through an iterator calls removeAt
 * and moves the cursor back one step, so the entry that shifts into the freed slot is not skipped.
 */
package android.support.v4.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Key, value and entry views over an index-based map. Subclasses give access to the entries by
 * index; the views read and remove through them.
 */
abstract class MapCollections {
    /**
     * These three values tell IndexIterator.element whether to return the key, the value or an
     * entry object.
     */
    private static final int KEYS = 0;
    private static final int VALUES = 1;
    private static final int ENTRIES = 2;

    abstract int size();

    abstract Object keyAt(int index);

    abstract Object valueAt(int index);

    abstract Object setValueAt(int index, Object value);

    abstract void removeAt(int index);

    /**
     * containsAll of the map's keys against collection.
     */
    static boolean containsAllHelper(Map map, Collection collection) {
        for (Object key : collection) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * removeAll: removes every key that collection holds; true when the map changed.
     */
    static boolean removeAllHelper(Map map, Collection collection) {
        // Comparing the sizes before and after counts only real removals, so duplicate or absent
        // elements in collection give false.
        int oldSize = map.size();
        for (Object key : collection) {
            map.remove(key);
        }
        return oldSize != map.size();
    }

    /**
     * retainAll: keeps only the keys that collection holds; true when the map changed.
     */
    static boolean retainAllHelper(Map map, Collection collection) {
        int oldSize = map.size();
        // Removal goes through the key-set iterator, whose remove steps back after each removeAt,
        // so no key is skipped as the later entries shift.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            if (!collection.contains(it.next())) {
                it.remove();
            }
        }
        return oldSize != map.size();
    }

    /**
     * The entry set; an entry's setValue writes through to the map.
     */
    Set getEntrySet() {
        return indexSet(ENTRIES);
    }

    Set getKeySet() {
        return indexSet(KEYS);
    }

    /**
     * The set's other operations, such as contains, come from AbstractSet and walk the iterator,
     * so they are linear scans.
     */
    private Set indexSet(final int kind) {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new IndexIterator(kind);
            }

            @Override
            public int size() {
                return MapCollections.this.size();
            }
        };
    }

    Collection getValues() {
        return new AbstractCollection() {
            @Override
            public Iterator iterator() {
                return new IndexIterator(VALUES);
            }

            @Override
            public int size() {
                return MapCollections.this.size();
            }
        };
    }

    /**
     * Walks the entries by index; remove() takes out the last returned entry and steps back.
     */
    private final class IndexIterator implements Iterator {
        private final int kind;
        /**
         * next is the index that the next call to next() returns. canRemove is true only between a
         * next() and a single remove().
         */
        private int next;
        private boolean canRemove;

        IndexIterator(int kind) {
            this.kind = kind;
        }

        private Object element(final int index) {
            if (kind == KEYS) {
                return keyAt(index);
            }
            if (kind == VALUES) {
                return valueAt(index);
            }
            // The entry holds copies of the key and value taken now. setValue writes to the map at
            // this captured index and also updates the entry's own copy.
            return new AbstractMap.SimpleEntry(keyAt(index), valueAt(index)) {
                @Override
                public Object setValue(Object value) {
                    setValueAt(index, value);
                    return super.setValue(value);
                }
            };
        }

        @Override
        public boolean hasNext() {
            // The size is read fresh on every call, so removals made through this iterator lower
            // the bound.
            return next < size();
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return element(next++);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            // Example: after next() has returned entry 2, next is 3. remove deletes index 2, the
            // later entries shift left, and next becomes 2, so the following call returns the
            // entry that was at 3.
            removeAt(--next);
            canRemove = false;
        }
    }
}
