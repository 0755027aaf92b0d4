/*
 * Checks each victory rule on a game the host has already started. Every test builds its game
 * through startedGame, which attaches a VictoryCondition made from a type code and a detail string
 * and then marks the game started. Each test then drives the game (round scores, used letters,
 * main-looper time, or a save) up to just before the rule's limit and just past it, and asserts
 * isFinalRound.
 */
package game.victory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game2.GameState;
import app.game2.PlayerScore;

/**
 * Each rule as a joiner gets it (the CVIC type and detail), on a game the host has started.
 */
@RunWith(RobolectricTestRunner.class)
public class VictoryConditionTest {

    @Test
    public void pointsRuleEndsTheGameWhenTheLeaderReachesTheTarget() {
        GameState game = startedGame(VictoryCondition.POR_PUNTOS, "15");
        PlayerScore ana = new PlayerScore("1", "Ana");
        ana.setStatus(PlayerScore.STATUS_WAITING);
        game.addPlayer("1", ana);

        // Ana is the only player, so she leads, and her round score is 10 against a target of 15.
        game.applyRoundScores(Collections.singletonMap("1", 10));
        game.computeRanking();
        // The test expects the first ranking pass not to end the game and the second one to end
        // it.
        assertFalse(game.isFinalRound());
        game.computeRanking();

        assertTrue(game.isFinalRound());
        // The final list holds the leader's id, "1".
        assertEquals(Collections.singletonList("1"), game.getFinalLetters());
        // Ended: the next round starts a new game.
        assertFalse(game.hasStarted());
    }

    @Test
    public void lettersRuleEndsTheGameWhenThePoolIsUsedUp() {
        GameState game = startedGame(VictoryCondition.POR_PALABRAS, "AB");

        game.useLetter("A");
        assertFalse(game.isFinalRound());
        game.useLetter("B");

        assertTrue(game.isFinalRound());
    }

    @Test
    public void timeRuleEndsTheGameWhenItsSecondsRunOut() {
        GameState game = startedGame(VictoryCondition.POR_TIEMPO, "300");

        // 290 of the 300 seconds pass, so ten remain and the game goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertFalse(game.isFinalRound());
        // Eleven more seconds bring the total to 301, past the 300-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(game.isFinalRound());
    }

    @Test
    public void aTimeRuleSavedBeforeItsFirstTickResumesWithItsWholeTime() {
        Context app = RuntimeEnvironment.getApplication();
        GameState game = startedGame(VictoryCondition.POR_TIEMPO, "300");
        // The rule is saved once, and then its progress is saved without any idle time on the
        // looper, so no tick has run.
        game.getVictory().save(app, game);
        // A round ends before the rule's clock has ticked.
        game.getVictory().saveProgress(app, game);

        assertEquals(300, TimeVictory.loadTimeVictory(app, game).getDurationSeconds());
    }

    /**
     * Builds a fresh GameState, attaches the rule from the type and detail, and only then marks
     * the game started.
     */
    private static GameState startedGame(int type, String detail) {
        GameState game = new GameState();
        game.setVictory(VictoryCondition.create(game, type, detail));
        game.markStarted();
        return game;
    }
}
