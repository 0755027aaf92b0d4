/*
 * Checks, under Robolectric with native graphics, that two finished-challenge screens opened one
 * after the other for the same player keep separate pages. The helper open builds a challenge with
 * one round per word, uploads it through ChallengeService, loads it back by the returned id and
 * starts DesafioTerminadoActivity on the loaded game, handing back that screen's first ViewPager.
 * The test then pages the first screen to its last letter, finds that letter's word, climbs to the
 * enclosing ChallengeView and clicks its second child. Host.start runs first, then the player logs
 * in, and only then are challenges opened.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.model.Category;
import app.model.Game;
import app.model.Game2;
import app.model.Language;
import app.model.Player;
import app.model.RoomInfo;
import app.model.Table;
import app.service.ChallengeService;
import app.wordreport.ChallengeView;
import com.lannenia.valdelia.Host;
import connection.PlayedState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesafioTerminadoActivityTest {

    @Test
    public void aChallengeOpenedBehindAnotherKeepsItsOwnPages() throws Exception {
        Host.start();
        Player ana = Host.login("Ana");
        // Three words make three letter pages at indexes 0 to 2, and the test expects the results
        // page right after them at index 3.
        ViewPager first = open(ana, "Anchoa", "Berenjena", "Cereza");
        // The second screen is built after the first and for the same player, so both exist at
        // once; its pager must stay at index 0 through everything done to the first.
        ViewPager second = open(ana, "Dátil", "Endivia", "Fresa");

        // Back on the first challenge, its last letter's page, made only now, shows its own word,
        // and its next button goes on to its own results.
        first.setCurrentItem(1);
        // Paging through index 1 before 2 moves one page at a time rather than jumping straight to
        // the last letter.
        first.setCurrentItem(2);
        assertTrue(Host.idleUntil(() -> Host.find(first, "Cereza") != null));
        View page = Host.find(first, "Cereza");
        // Walks up from the matched text view until it reaches the ChallengeView that holds it;
        // the loop relies on such an ancestor existing.
        while (!(page instanceof ChallengeView)) {
            page = (View) page.getParent();
        }
        ((ChallengeView) page).getChildAt(1).performClick();
        // Index 3 is one past the last letter page (2), so the click must have led to the first
        // screen's own results.
        assertEquals(3, first.getCurrentItem());
        assertEquals(0, second.getCurrentItem());
    }

    /** A challenge that the player has played with these words for a dessert, one letter each, opened on the finished screen; its pager. */
    private static ViewPager open(Player player, String... words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Category dessert = new Category("Postre", null, 1);
        Game game = new Game();
        game.setOwner(player);
        game.addPlayer(player);
        game.setMissingPlayers(0);
        // The round count equals the number of words, which matches the rounds the loop below
        // adds.
        game.setRoundCount(words.length);
        game.setLanguage(new Language("Español", 1, null, true, "es"));
        game.setCategories(Collections.singletonList(dessert));
        game.setConnection(new PlayedState());
        // Collects the first character of each word, so Anchoa, Berenjena and Cereza give ABC, and
        // the second call gives DEF.
        String letters = "";
        for (String word : words) {
            Game2 round = new Game2();
            round.setName(word.substring(0, 1));
            round.setHost(player);
            // Each round's answer table is read from JSON that holds the word under both keys with
            // an empty list, then tied to the dessert category and stored under it.
            Table answer = new Gson().fromJson("{\"pe\":\"" + word + "\",\"pf\":\"" + word + "\",\"cs\":[]}", Table.class);
            answer.setCategory(dessert);
            round.putTable(dessert, answer);
            game.addRound(round);
            letters += word.substring(0, 1);
        }
        game.setLetters(letters);
        // The upload covers a list of one game, so the first returned RoomInfo carries that game's
        // id, and the screen is given the challenge reloaded by that id.
        RoomInfo[] sent = Host.await(cb -> ChallengeService.getInstance().uploadChallenges(app, Collections.singletonList(game), cb));
        Game played = Host.await(cb -> ChallengeService.getInstance().loadChallengeById(sent[0].getId(), cb));
        Intent intent = new Intent(app, DesafioTerminadoActivity.class).putExtra("desafio", played);
        View root = Robolectric.buildActivity(DesafioTerminadoActivity.class, intent).setup().get().getWindow().getDecorView();
        // Waits until at least one ChallengeView has been laid into the window before handing back
        // the pager.
        assertTrue(Host.idleUntil(() -> !Host.all(root, ChallengeView.class).isEmpty()));
        return Host.all(root, ViewPager.class).get(0);
    }
}
