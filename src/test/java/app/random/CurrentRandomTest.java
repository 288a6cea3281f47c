/*
 * Checks that CurrentRandom wraps the calling thread's ThreadLocalRandom and that nextInt(7) stays
 * within 0 to 6 over 100 draws.
 */
package app.random;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadLocalRandom;

@RunWith(RobolectricTestRunner.class)
public class CurrentRandomTest {

    @Test
    public void usesTheCallingThreadsRandom() {
        CurrentRandom random = new CurrentRandom();
        // ThreadLocalRandom.current() gives one instance per thread, and everything here runs on
        // one thread.
        assertSame(ThreadLocalRandom.current(), random.getImpl());
        for (int i = 0; i < 100; i++) {
            int value = random.nextInt(7);
            assertTrue(value >= 0 && value < 7);
        }
    }
}
