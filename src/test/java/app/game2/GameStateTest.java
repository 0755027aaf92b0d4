package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

import app.model.Category;

public class GameStateTest {

    @Test
    public void answersScoreByTheRoundRules() {
        GameState game = new GameState();
        Category animal = new Category("Animal", null, null);
        Category color = new Category("Color", null, null);
        game.categories.add(animal);
        game.categories.add(color);
        PlayerScore ana = play(game, "1", "Ana"), beto = play(game, "2", "Beto"), caro = play(game, "3", "Caro");
        // Joined during the round: neither scored nor counted for the majority (2 of 3).
        game.addPlayer("4", new PlayerScore("4", "Dani"));
        game.useLetter("P");
        ana.categoryResults.put(animal, "Perro");
        // Differs from Ana's only in case and still counts as shared.
        beto.categoryResults.put(animal, "perro");
        caro.categoryResults.put(animal, "Gato");
        ana.categoryResults.put(color, "Plata");
        // Two votes, from Beto and Caro: the majority of the three counted players.
        vote(ana, color, "2", "3");
        beto.categoryResults.put(color, "Púrpura");
        vote(beto, color, "1");
        caro.categoryResults.put(color, "");

        Map<String, Integer> scores = game.getScores();

        // Ana: a shared answer gives 5, the majority against her second one 0.
        assertEquals(5, (int) scores.get("1"));
        // Beto: 5 for the shared answer, 10 - ceil(10 / 2) for one vote of the two needed.
        assertEquals(10, (int) scores.get("2"));
        // Caro: a word not starting with the letter, and an empty one.
        assertEquals(0, (int) scores.get("3"));
        // Dani is absent from the map, not scored 0.
        assertFalse(scores.containsKey("4"));
    }

    private static PlayerScore play(GameState game, String id, String name) {
        PlayerScore player = new PlayerScore(id, name);
        // Only players with this status are scored; Dani, added without it, is left out.
        player.setStatus(PlayerScore.STATUS_WAITING);
        game.addPlayer(id, player);
        return player;
    }

    private static void vote(PlayerScore player, Category category, String... voters) {
        ConcurrentHashMap<String, String> votes = new ConcurrentHashMap<>();
        for (String voter : voters) {
            votes.put(voter, voter);
        }
        player.votes.put(category, votes);
    }
}
