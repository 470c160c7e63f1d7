/*
 * Checks ArrayMap against java.util.HashMap as the reference. The cases cover a seeded random run
 * of puts and removes, bulk copying, the key, value and entry views with their iterators, and the
 * key-based containsAll, removeAll and retainAll. assertSame compares size, equality in both
 * directions, hash code and every lookup after each change.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class ArrayMapTest {

    /** Keys whose hash codes collide in pairs, so equal-hash runs are searched too. */
    private static final class Key {
        final int id;

        Key(int id) {
            this.id = id;
        }

        @Override
        public int hashCode() {
            // Halving the id gives ids 6 and 7 the same hash 3 while they stay unequal, so a
            // lookup has to walk past a matching hash to find the right key.
            return id / 2;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).id == id;
        }
    }

    /**
     * Equality is checked both ways because each side runs its own equals. Equal maps must also
     * give equal hash codes, which the fourth check covers.
     */
    private static void assertSame(Map expected, ArrayMap map) {
        assertEquals(expected.size(), map.size());
        assertEquals(expected, map);
        assertEquals(map, expected);
        assertEquals(expected.hashCode(), map.hashCode());
        for (Object entry : expected.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            assertTrue(map.containsKey(e.getKey()));
            assertEquals(e.getValue(), map.get(e.getKey()));
        }
    }

    @Test
    public void behavesAsHashMapThroughGrowthAndShrinking() {
        // The fixed seed makes every run produce the same 3000 steps, so a failure reproduces
        // exactly.
        Random random = new Random(42);
        HashMap expected = new HashMap();
        ArrayMap map = new ArrayMap();
        for (int step = 0; step < 3000; step++) {
            // About one key in ten is null, and the rest come from 40 ids sharing 20 hashes. About
            // one value in eight is null, so a null returned by put does not prove the key was
            // absent.
            Key key = random.nextInt(10) == 0 ? null : new Key(random.nextInt(40));
            if (random.nextInt(3) > 0) {
                String value = random.nextInt(8) == 0 ? null : "v" + step;
                assertEquals(expected.put(key, value), map.put(key, value));
            } else {
                assertEquals(expected.remove(key), map.remove(key));
            }
            assertSame(expected, map);
        }
        // Iterating over a snapshot array lets the loop remove keys without breaking HashMap's
        // key-set iteration. It drains ArrayMap to empty one key at a time.
        for (Object key : expected.keySet().toArray()) {
            assertEquals(expected.remove(key), map.remove(key));
            assertSame(expected, map);
        }
        assertTrue(map.isEmpty());
    }

    @Test
    public void putAllAndContainsValue() {
        HashMap source = new HashMap();
        for (int i = 0; i < 20; i++) {
            source.put("k" + i, i);
        }
        ArrayMap map = new ArrayMap();
        // putAll overwrites this k3, so -1 must no longer be found. The null key survives, and it
        // is added to source before the comparison.
        map.put("k3", -1);
        map.put(null, "n");

        map.putAll(source);
        source.put(null, "n");
        assertSame(source, map);
        assertTrue(map.containsValue(19));
        assertFalse(map.containsValue(-1));

        ArrayMap copy = new ArrayMap(map);
        assertSame(source, copy);
    }

    @Test
    public void viewsIterateRemoveAndWriteThrough() {
        ArrayMap map = new ArrayMap();
        for (int i = 0; i < 10; i++) {
            map.put("k" + i, i);
        }

        // String order puts k0 through k4 before "k5", so five keys are removed through the
        // iterator.
        Iterator keys = map.keySet().iterator();
        while (keys.hasNext()) {
            if (((String) keys.next()).compareTo("k5") < 0) {
                keys.remove();
            }
        }
        assertEquals(5, map.size());
        assertFalse(map.containsKey("k0"));

        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            e.setValue((Integer) e.getValue() * 10);
        }
        assertEquals(90, map.get("k9"));

        Iterator values = map.values().iterator();
        values.next();
        values.remove();
        assertEquals(4, map.values().size());
        assertTrue(map.entrySet().contains(new java.util.AbstractMap.SimpleEntry("k9", 90)));
    }

    @Test(expected = IllegalStateException.class)
    public void iteratorRemoveTwiceFails() {
        ArrayMap map = new ArrayMap();
        map.put("k", 1);
        Iterator it = map.keySet().iterator();
        it.next();
        it.remove();
        // No next call comes before this second remove, and the Iterator contract answers that
        // with IllegalStateException.
        it.remove();
    }

    @Test
    public void containsRemoveAndRetainAllAgainstKeys() {
        ArrayMap map = new ArrayMap();
        for (int i = 0; i < 6; i++) {
            map.put(i, "v" + i);
        }

        // These methods act on keys. With keys 0 to 5, removing 0, 1 and 9 drops two keys and
        // reports true, while a lone 9 changes nothing and reports false. Retaining 2 and 3 then
        // leaves two entries.
        assertTrue(map.containsAll(Arrays.asList(1, 2)));
        assertFalse(map.containsAll(Arrays.asList(1, 9)));

        assertTrue(map.removeAll(Arrays.asList(0, 1, 9)));
        assertFalse(map.removeAll(Arrays.asList(9)));
        assertEquals(4, map.size());

        assertTrue(map.retainAll(Arrays.asList(2, 3)));
        assertFalse(map.retainAll(Arrays.asList(2, 3)));
        assertEquals(2, map.size());
        assertNull(map.get(4));
        assertEquals("v3", map.get(3));
    }
}
