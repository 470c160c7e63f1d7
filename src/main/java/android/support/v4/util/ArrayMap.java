/*
 * Gives SimpleArrayMap's array storage the java.util.Map interface. The bulk key operations go to
 * static helpers in MapCollections, which call back into this map's containsKey, remove and
 * keySet. The key, value and entry views all come from one ArrayMapCollections. It is built the
 * first time a view is requested and kept in mCollections, so later calls reuse the same helper
 * over the same live arrays.
 */
package android.support.v4.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map view over SimpleArrayMap; key, value and entry collections all come from one lazily created
 * helper.
 */
public class ArrayMap extends SimpleArrayMap implements Map {
    /**
     * Null until getCollection first runs; after that it always holds the same helper for this
     * map.
     */
    MapCollections mCollections;

    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(SimpleArrayMap map) {
        super(map);
    }

    private MapCollections getCollection() {
        if (this.mCollections == null) {
            this.mCollections = new ArrayMapCollections(this);
        }
        return this.mCollections;
    }

    public boolean containsAll(Collection collection) {
        // Checks each element against this map's keys, not its values or entries, and stops at the
        // first key that is missing.
        return MapCollections.containsAllHelper(this, collection);
    }

    public boolean removeAll(Collection collection) {
        return MapCollections.removeAllHelper(this, collection);
    }

    public boolean retainAll(Collection collection) {
        return MapCollections.retainAllHelper(this, collection);
    }

    @Override
    public Set entrySet() {
        return getCollection().getEntrySet();
    }

    @Override
    public Set keySet() {
        return getCollection().getKeySet();
    }

    @Override
    public void putAll(Map map) {
        // Grows once for the combined size so the puts do not regrow step by step.
        ensureCapacity(this.mSize + map.size());
        // The raw entry set is cast so each key and value can be read. Every pair goes through
        // SimpleArrayMap.put, so a key already in this map keeps its single slot and takes the new
        // value.
        for (Entry entry : (Set<Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Collection values() {
        return getCollection().getValues();
    }
}
