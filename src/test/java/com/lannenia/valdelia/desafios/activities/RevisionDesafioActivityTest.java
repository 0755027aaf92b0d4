/*
 * An end-to-end test of correcting a challenge. Vera publishes a one-round challenge with a single
 * free category and answers "Aceituna", and Nico plays it with an empty answer. The reloaded
 * challenge opens in RevisionDesafioActivity, where the test marks the word wrong through two
 * dialogs with a reason and sends the correction. It then checks that the screen finishes, that
 * the local copy's connection id becomes 4, and that the server's copy records the vote, Nico's id
 * and the note.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.model.Category;
import app.model.Game;
import app.model.Language;
import app.model.Player;
import app.model.Table;
import app.service.ChallengeService;
import app.wordreport.ChallengeView;
import com.lannenia.valdelia.Host;
import connection.PlayedState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevisionDesafioActivityTest {

    @Test
    public void aFreeWordVotedWrongWithItsReasonGoesToTheServerWithTheCorrection() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Vera publishes a challenge with a free category and a seat for anyone; Nico plays it too.
        Player vera = Host.login("Vera");
        Game game = new Game();
        game.setOwner(vera);
        game.addPlayer(vera);
        game.setMissingPlayers(1);
        game.setRoundCount(1);
        game.setLetters("A");
        game.setLanguage(new Language("Español", 1, null, true, "es"));
        game.setCategories(Collections.singletonList(new Category("Postre", null, 1)));
        game.setConnection(new PlayedState());
        // Host.play returns the server id of the challenge, used for every later lookup.
        long id = Host.play(game, "Aceituna");
        Player nico = Host.login("Nico");
        // Nico plays the copy fetched from the server, so he answers the same published challenge
        // and not Vera's local object.
        Host.play(Host.await(cb -> ChallengeService.getInstance().loadChallengeById(id, cb)), "");
        // The challenge is fetched again after both players have played, so the review screen gets
        // both answers.
        Game toCorrect = Host.await(cb -> ChallengeService.getInstance().loadChallengeById(id, cb));

        Intent intent = new Intent(app, RevisionDesafioActivity.class).putExtra("desafio", toCorrect);
        RevisionDesafioActivity screen = Robolectric.buildActivity(RevisionDesafioActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.find(root, "Aceituna") != null));
        // The first ImageView in the row that holds "Aceituna" is the one tapped, and it opens a
        // dialog.
        Host.all((View) Host.find(root, "Aceituna").getParent(), ImageView.class).get(0).performClick();
        // Each tap here opens a new dialog, so getLatestDialog always reads the one opened last.
        Host.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0).performClick();
        View reason = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Host.all(reason, EditText.class).get(0).setText("no es un postre");
        // The reason is typed before the fourth image of the reason dialog is tapped, so the note
        // travels with the vote.
        Host.all(reason, ImageView.class).get(3).performClick();
        // The only letter's page is the last one: its tick, the last button, sends the correction.
        ChallengeView page = Host.all(root, ChallengeView.class).get(0);
        page.getChildAt(page.getChildCount() - 1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(4, ChallengeService.getInstance().getLocalChallenge(app, id).getConnection().getId());

        // The challenge is read back from the server, not locally, to prove that the correction
        // was uploaded.
        Game corrected = Host.await(cb -> ChallengeService.getInstance().loadChallengeById(id, cb));
        Table word = corrected.getRounds().get(0).getTables().get(0);
        assertEquals(1, word.getVictoryNumber());
        assertEquals(nico.getId(), word.getCards().get(0).getPoints());
        assertEquals("no es un postre", word.getCards().get(0).getNote());
    }
}
