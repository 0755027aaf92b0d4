/*
 * Checks how GameLevel.levelForPoints maps points to levels and how compareLevel orders them. The
 * points run from level 1 up to level 10, which is the last level. The comparison goes by level
 * number.
 */
package levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameLevelTest {

    @Test
    public void pointsWalkTheChainUpToTheLastLevel() {
        // 299 → 1 and 300 → 2 put the step from level 1 to level 2 exactly at 300 points.
        assertEquals(1, GameLevel.levelForPoints(299).getLevelNumber());
        assertEquals(2, GameLevel.levelForPoints(300).getLevelNumber());
        assertEquals(3, GameLevel.levelForPoints(650).getLevelNumber());
        assertEquals(9, GameLevel.levelForPoints(4999).getLevelNumber());
        // Any points past the last threshold, even Long.MAX_VALUE, give level 10.
        GameLevel top = GameLevel.levelForPoints(Long.MAX_VALUE);
        assertEquals(10, top.getLevelNumber());
        assertTrue(top.isLastLevel());
    }

    @Test
    public void compareLevelOrdersByNumberNotByLabelText() {
        GameLevel second = GameLevel.levelForPoints(300), max = GameLevel.levelForPoints(6000);
        // compareLevel returns -1, 0 or 1. A separate MaxLevel instance compares equal to the
        // level reached at 6000 points.
        assertEquals(-1, second.compareLevel(max));
        assertEquals(1, max.compareLevel(second));
        assertEquals(0, max.compareLevel(new MaxLevel()));
    }
}
