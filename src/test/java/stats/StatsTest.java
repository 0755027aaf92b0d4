/*
 * Checks Stats, a shared instance that keeps per-category word entries with their times. Recording
 * before start is not kept. Each later record is timed from start, even after a stop. Each stop
 * sets the elapsed time from start to that stop. reset clears all entries.
 */
package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.model.Category;
import app.stats.StatsAnswer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void recordsEachVersionWithItsTimeFromTheStartToTheLastStop() {
        Category fruta = new Category("Fruta", 3, 1);
        Stats stats = Stats.instance;
        // Stats.instance is shared by all code, so init clears what earlier tests left there.
        stats.init();
        // Recorded before start, so it is not among the three entries checked below.
        stats.record(fruta, "antes");
        stats.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        stats.record(fruta, "Ana");
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        stats.record(fruta, "Ananá");
        stats.stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        // The clock moved 3000 ms after the stop, yet the elapsed time stays at the 2000 ms that
        // the stop fixed.
        assertEquals(2000, stats.getElapsedMillis());
        // The stop was refused: the correction counts, and so does the stop that follows it.
        stats.record(fruta, "Anís");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        stats.stop();

        List<StatsAnswer> answers = stats.getEntries(fruta);
        assertEquals(3, answers.size());
        assertEquals("Anís", answers.get(2).getWord());
        assertEquals(1500, answers.get(0).getTime());
        // The time is measured from start: 1500 + 500 + 3000 = 5000, and the second stop gives
        // 6000.
        assertEquals(5000, answers.get(2).getTime());
        assertEquals(6000, stats.getElapsedMillis());
        // A category with no record gives null, not an empty list.
        assertNull(stats.getEntries(new Category("Color", 4, 1)));

        stats.reset();
        assertNull(stats.getEntries(fruta));
    }
}
