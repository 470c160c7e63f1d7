/*
 * Adapts an ArrayMap to the index-based views of MapCollections. Each size, read, write and
 * removal goes straight to the map's own index methods, so any change made through a view changes
 * the map at once.
 */
package android.support.v4.util;

/**
 * The views of MapCollections over the entries of an ArrayMap.
 */
class ArrayMapCollections extends MapCollections {
    final ArrayMap map;

    ArrayMapCollections(ArrayMap map) {
        this.map = map;
    }

    @Override
    int size() {
        // Reads the mSize field directly, which gives the same value as map.size().
        return map.mSize;
    }

    @Override
    Object keyAt(int index) {
        return map.keyAt(index);
    }

    @Override
    Object valueAt(int index) {
        return map.valueAt(index);
    }

    @Override
    Object setValueAt(int index, Object value) {
        return map.setValueAt(index, value);
    }

    @Override
    void removeAt(int index) {
        map.removeAt(index);
    }
}
