/*
 * Checks IntRange's inclusive bounds, emptiness, equality, hashing, text form and iteration.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@RunWith(RobolectricTestRunner.class)
public class IntRangeTest {

    @Test
    public void rangeRules() {
        IntRange range = new IntRange(2, 5);
        assertTrue(range.contains(5));
        assertFalse(range.contains(6));
        // 67 equals 31 * 2 + 5 for first 2 and last 5, while the empty 9..3 below hashes to -1.
        assertEquals(67, range.hashCode());
        assertEquals("2..5", range.toString());
        assertTrue(new IntRange(4, 1).isEmpty());
        // An empty range such as 9..3 equals the shared empty range despite its bounds.
        assertEquals(IntRange.Companion.getEmpty(), new IntRange(9, 3));
        assertEquals(-1, new IntRange(9, 3).hashCode());
        assertFalse(range.equals(new IntRange(2, 6)));
    }

    @Test
    public void iterationCountsUpThenStops() {
        List<Integer> values = new ArrayList<>();
        // Iteration yields 1, 2 and 3, both ends included, each unboxed from Integer.
        for (int value : new IntRange(1, 3)) {
            values.add(value);
        }
        assertEquals(List.of(1, 2, 3), values);
        // The empty range's iterator reports no next element, and next then throws
        // NoSuchElementException.
        Iterator<Integer> empty = IntRange.getEmpty().iterator();
        assertFalse(empty.hasNext());
        try {
            empty.next();
            throw new AssertionError("no NoSuchElementException");
        } catch (NoSuchElementException expected) {
        }
    }
}
