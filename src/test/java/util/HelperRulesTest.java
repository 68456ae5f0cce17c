/*
 * Plain JUnit tests of three helpers: DelayedTaskScheduler replacing or cancelling a pending task
 * by key, ObjectStash handing back an object with or without removing it, and IntParser returning
 * the fallback on bad input.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import task.DelayedTaskScheduler;
import utils.IntParser;

/**
 * The helper rules that callers rely on.
 */
public class HelperRulesTest {

    @Test
    public void secondScheduleUnderTheSameKeyReplacesThePendingTask() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        // Counts only the two tasks expected to run; "first" and "cancelled" never count down.
        CountDownLatch done = new CountDownLatch(2);
        DelayedTaskScheduler.schedule("offset", () -> ran.add("first"), 200);
        DelayedTaskScheduler.schedule("offset", () -> { ran.add("second"); done.countDown(); }, 200);
        DelayedTaskScheduler.schedule("other", () -> { ran.add("other"); done.countDown(); }, 50);
        DelayedTaskScheduler.schedule("cancelled", () -> ran.add("cancelled"), 50);
        DelayedTaskScheduler.cancel("cancelled");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Waits past the 200 ms delay again, so a replaced "first" or a cancelled task that still
        // ran would show up in ran.
        Thread.sleep(300);
        // "other" (50 ms) comes before "second" (200 ms); "first" was replaced under the same key
        // and "cancelled" was removed before it ran.
        assertEquals(List.of("other", "second"), ran);
    }

    @Test
    public void stashForgetsWhatIsTakenWithRemove() {
        Object items = new Object();
        ObjectStash.put("DialogTabManagerItems", items);
        assertEquals(items, ObjectStash.get("DialogTabManagerItems", false));
        // With true the object is still returned, but it is removed from the stash, so the next
        // get gives null.
        assertEquals(items, ObjectStash.get("DialogTabManagerItems", true));
        assertNull(ObjectStash.get("DialogTabManagerItems", true));
    }

    @Test
    public void intParserFallsBackOnBadInput() {
        assertEquals(42, IntParser.parseInt(" 42 ", 0));
        assertEquals(7, IntParser.parseInt(null, 7));
        // A decimal fraction is not an int, so the fallback 0 is returned; the surrounding spaces
        // in " 42 " are accepted.
        assertEquals(0, IntParser.parseInt("4.5", 0));
        // The expected value is a negative int, so eight hex digits above Integer.MAX_VALUE must
        // come back as the same 32 bits rather than the fallback.
        assertEquals(0xfffdcc2f, IntParser.parseIntRadix("fffdcc2f", 16, 0));
        assertEquals(-1, IntParser.parseIntRadix("zz", 16, -1));
    }
}
