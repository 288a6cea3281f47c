/*
 * Checks BooleanTask, which runs a TaskWorker off the main thread and reports its Boolean to a
 * ResultListener on the main thread.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.callback.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BooleanTaskTest {

    /**
     * Records which callback ran and whether it ran on the thread that started the task, which is
     * Robolectric's main thread.
     */
    private List<String> run(boolean outcome) throws Exception {
        List<String> heard = new ArrayList<>();
        Thread main = Thread.currentThread();
        BooleanTask task = new BooleanTask(new ResultListener() {
            @Override
            public void onSuccess() {
                heard.add("success on main " + (Thread.currentThread() == main));
            }

            @Override
            public void onFailed() {
                heard.add("failed on main " + (Thread.currentThread() == main));
            }
        }, () -> {
            // The worker itself must run on some other thread.
            assertNotSame(main, Thread.currentThread());
            return outcome;
        });
        // get waits for the background work; idling the main looper then delivers the listener
        // callback queued for it.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void trueCallsOnSuccessAndFalseOnFailedOnTheMainThread() throws Exception {
        assertEquals(List.of("success on main true"), run(true));
        assertEquals(List.of("failed on main true"), run(false));
    }
}
