/*
 * Tests TimedPanel's clock on a bare ProgressPanel, without the emulator. Pause freezes getElapsed
 * and clears shown, and a second pause keeps the frozen value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimedPanelTest {

    @Test
    public void pauseFreezesTheElapsedTimeAndResumeCarriesOnFromIt() throws Exception {
        TimedPanel panel = new ProgressPanel();
        panel.markStart();
        Thread.sleep(60);
        panel.pause();
        int frozen = panel.getElapsed();
        assertFalse(panel.shown);
        assertTrue(frozen >= 60);
        Thread.sleep(60);
        panel.pause();
        assertEquals(frozen, panel.getElapsed());
        panel.resume();
        assertTrue(panel.shown);
        // Resume carries on from the frozen value, and a second resume does not reset it.
        assertTrue(panel.getElapsed() >= frozen && panel.getElapsed() < frozen + 50);
        panel.resume();
        Thread.sleep(60);
        assertTrue(panel.getElapsed() >= frozen + 60);
    }
}
