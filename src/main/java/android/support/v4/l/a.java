package android.support.v4.l;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map view over u; key, value and entry collections all come from one lazily created helper.
 */
public class a extends u implements Map {
    j a;

    public a() {
    }

    public a(int capacity) {
        super(capacity);
    }

    public a(u map) {
        super(map);
    }

    private j b() {
        if (this.a == null) {
            this.a = new b(this);
        }
        return this.a;
    }

    public boolean a(Collection collection) {
        return j.a(this, collection);
    }

    public boolean b(Collection collection) {
        return j.b(this, collection);
    }

    public boolean c(Collection collection) {
        return j.c(this, collection);
    }

    @Override
    public Set entrySet() {
        return b().d();
    }

    @Override
    public Set keySet() {
        return b().e();
    }

    @Override
    public void putAll(Map map) {
        // Grows once for the combined size so the puts do not regrow step by step.
        a(this.h + map.size());
        for (Entry entry : (Set<Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Collection values() {
        return b().f();
    }
}
