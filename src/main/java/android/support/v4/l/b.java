package android.support.v4.l;

/**
 * The views of j over the entries of an a.
 */
class b extends j {
    final a map;

    b(a map) {
        this.map = map;
    }

    @Override
    int size() {
        return map.h;
    }

    @Override
    Object keyAt(int index) {
        return map.b(index);
    }

    @Override
    Object valueAt(int index) {
        return map.c(index);
    }

    @Override
    Object setValueAt(int index, Object value) {
        return map.a(index, value);
    }

    @Override
    void removeAt(int index) {
        map.d(index);
    }
}
