/*
 * Checks that ElapsedTimer reports whole seconds: 2.1 s after start it reports 2.
 */
package pack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElapsedTimerTest {

    @Test
    public void countsWholeSecondsSinceStart() throws Exception {
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        Thread.sleep(2100);
        assertEquals(2, timer.getElapsedSeconds());
    }
}
