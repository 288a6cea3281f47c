/*
 * Checks LookupMap, an insertion-ordered map, through its put, lookup, removal, iterator, equality
 * and hashing rules. The map helper builds a map whose values are the keys upper-cased, and the
 * keys helper walks any of its iterators into a list of keys.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LookupMapTest {

    private static LookupMap map(String... keys) {
        LookupMap map = new LookupMap();
        for (String key : keys) {
            map.put(key, key.toUpperCase());
        }
        return map;
    }

    private static List<Object> keys(Iterator it) {
        List<Object> keys = new ArrayList<>();
        while (it.hasNext()) {
            keys.add(((Map.Entry) it.next()).getKey());
        }
        return keys;
    }

    @Test
    public void putKeepsOrderAndNeverOverwrites() {
        LookupMap map = map("a", "b");
        // put on an existing key keeps the old value and returns it instead of replacing it.
        assertEquals("A", map.put("a", "other"));
        assertNull(map.put("c", "C"));
        assertEquals("[a=A, b=B, c=C]", map.toString());
        assertTrue(map.contains("b"));
        // getEntry answers with the entry just before the key's, so the first key and an absent
        // key both give null.
        assertEquals("a", map.getEntry("b").getKey());
        assertNull(map.getEntry("a"));
        assertNull(map.getEntry("z"));
        assertEquals("B", map.removeEntry("b"));
        assertFalse(map.contains("b"));
        assertEquals(List.of("c", "a"), keys(map.reverseIterator()));
    }

    @Test
    public void removalMovesLiveIteratorsPastTheNode() {
        LookupMap map = map("a", "b", "c");
        Iterator forward = map.iterator();
        Iterator reverse = map.reverseIterator();
        Iterator safe = map.safeIterator();
        forward.next();
        safe.next();
        // Removing b moves the live iterators on; only the safe iterator also reaches d, which is
        // added after they were made.
        map.removeEntry("b");
        map.put("d", "D");
        assertEquals(List.of("c"), keys(forward));
        assertEquals(List.of("c", "a"), keys(reverse));
        assertEquals(List.of("c", "d"), keys(safe));
    }

    @Test
    public void equalsAndHashCodeFollowTheEntries() {
        assertEquals(map("a", "b"), map("a", "b"));
        assertFalse(map("a", "b").equals(map("b", "a")));
        // The hash is the sum, over all entries, of key hash XOR value hash.
        assertEquals(("a".hashCode() ^ "A".hashCode()) + ("b".hashCode() ^ "B".hashCode()), map("a", "b").hashCode());
    }
}
