/*
 * Checks how ChallengeView2 sorts challenge cards. Its three placement methods are overridden to
 * record each card's connection id and the list it went to. Six games with connection ids 1 to 5
 * and then 0 must land as mine, theirs, mine, theirs, finished, theirs. A click on a new card for
 * the first game must then reach a BetaChannelProvider listener with that same game as the changed
 * fruit's parent challenge.
 */
package app.ui.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import app.fruit.Fruit;
import app.model.Game;
import app.model.Player;
import app.providers.BetaChannelProvider;
import connection.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeView2Test {

    private final List<String> placed = new ArrayList<>();

    @Test
    public void eachCardGoesToTheListOfItsStateAndATapReachesItsProvider() {
        ChallengeView2 hub = new ChallengeView2(RuntimeEnvironment.getApplication(), new Listener(), 2) {
            @Override
            public void addToMyTurn(ChallengeView card) {
                placed.add(card.getDesafio().getConnection().getId() + ":mine");
            }

            @Override
            public void addToOpponentTurn(ChallengeView card) {
                placed.add(card.getDesafio().getConnection().getId() + ":theirs");
            }

            @Override
            public void addToFinished(ChallengeView card) {
                placed.add(card.getDesafio().getConnection().getId() + ":finished");
            }
        };
        List<Game> games = new ArrayList<>();
        // Each game's connection is built from its state number and read back by getId in the
        // recorded entries, so the list shows where each state went.
        for (int state : new int[]{1, 2, 3, 4, 5, 0}) {
            games.add(game(state));
        }
        final Game[] opened = new Game[1];
        // The listener keeps the challenge of the parent card of the fruit that last changed.
        BetaChannelProvider.getInstance().addListener(new Fruit.FruitListener() {
            @Override
            public void onChanged(Fruit fruit) {
                opened[0] = fruit.getParent().getDesafio();
            }
        });

        hub.setDesafios(games);

        assertEquals(Arrays.asList("1:mine", "2:theirs", "3:mine", "4:theirs", "5:finished", "0:theirs"), placed);
        // The card is built directly for the first game, so its own click must be enough to notify
        // the provider.
        new ChallengeView(RuntimeEnvironment.getApplication(), games.get(0)).performClick();
        assertSame(games.get(0), opened[0]);
    }

    private static Game game(int state) {
        Game game = new Game();
        game.setOwner(new Player("Ana", 7, null));
        game.setConnection(Connection.fromId(state));
        return game;
    }

    /**
     * Every callback does nothing and both click listeners are null, so the test observes only the
     * placements and the provider.
     */
    private static class Listener implements ChallengeView2.ChallengeListener {
        public void onCreate2() {}
        public void onSearch() {}
        public void onClose() {}
        public void onAchievements() {}
        public void onFruits() {}
        public View.OnClickListener getCreateListener() { return null; }
        public View.OnClickListener getPlayListener() { return null; }
    }
}
