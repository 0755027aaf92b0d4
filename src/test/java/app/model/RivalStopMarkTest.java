/*
 * Checks that findRound picks, among the rounds of one letter, the one with the smallest stop
 * time, and gives null for a letter whose only round used the whole 60 s limit. It then runs
 * GameTimer from that mark on Robolectric's main looper. The timer must finish between 11 s and
 * 12.5 s and report that it ended early.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game2.GameTimer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RivalStopMarkTest {

    @Test
    public void aChallengeRoundEndsAtTheFastestRivalsStopMark() {
        Game game = new Game();
        game.setTimeLimit(60);
        game.addRound(round("A", 20000));
        game.addRound(round("A", 12000));
        game.addRound(round("B", 5000));
        game.addRound(round("C", 60000));
        // For letter A, 12000 beats 20000; B's 5000 does not count because its letter differs.
        assertEquals(12000, game.findRound("A").getTime());
        // a rival who used the whole time sets no mark
        assertNull(game.findRound("C"));

        final boolean[] finished = {false};
        GameTimer timer = GameTimer.getInstance(new GameTimer.TimerCallback() {
            @Override
            public void onTick2(long restMillis, long millisSinceStart) {
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        }, RuntimeEnvironment.getApplication());
        timer.resumeTimer(60, game.findRound("A").getTime());
        // The looper advances 11000 ms, which is short of the 12000 ms mark, and then 1500 ms more
        // to 12500 ms, which is past it.
        ShadowLooper.idleMainLooper(11000, TimeUnit.MILLISECONDS);
        assertFalse(finished[0]);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(finished[0]);
        assertTrue(timer.isEndedEarly());
    }

    private static Game2 round(String letter, long stopMillis) {
        Game2 round = new Game2();
        round.setName(letter);
        round.setTime(stopMillis);
        return round;
    }
}
