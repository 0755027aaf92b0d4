/*
 * Robolectric tests of the challenge flow against Host's servers: a challenge is created and one
 * round played with a refused word and its correction, then the listing must show it uploaded with
 * the corrected word and its time; a free category typed before the languages load gets a toast;
 * and a challenge id the server lacks reports a failure. Every step waits with Host.idleUntil on
 * what a screen shows or a callback answers, not on fixed delays.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.callback.HttpRequestTask;
import app.model.Game;
import app.model.Game2;
import app.model.Table;
import app.service.ChallengeService;
import app.ui.challenge.ChallengeView;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.desafios.view.creacion.DesafioMundialView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainDesafiosActivityTest {

    @Test
    public void aChallengeCreatedAndPlayedIsUploadedAndListed() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Logged in, as the home screen leaves the player when it opens the challenges.
        Host.login("Dani");

        DesafioMundialActivity create = Robolectric.buildActivity(DesafioMundialActivity.class).setup().get();
        // An anonymous rival and, once the languages are in, an official category of the language.
        create.findViewById(R.id.desafio_mundial_add_jugadores1).performClick();
        // Waits until no view shows the loading dots before picking the category.
        assertTrue(Host.idleUntil(() -> Host.find(create.getWindow().getDecorView(), "...") == null));
        create.findViewById(R.id.desafio_mundial_img_categoria_oficial).performClick();
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Animal");
        create.findViewById(R.id.desafio_mundial_play).performClick();
        // Only the intent is taken; the round activity is built from it next.
        Intent play = Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(JuegoDesafioActivity.class.getName(), play.getComponent().getClassName());

        JuegoDesafioActivity round = Robolectric.buildActivity(JuegoDesafioActivity.class, play).setup().get();
        // After the letter draw the clock runs: a word the server refuses, then its correction.
        View board = round.getWindow().getDecorView();
        // The field, the clock, and a clock no longer at 01:00 together show the draw is over and
        // the countdown has begun.
        assertTrue(Host.idleUntil(() -> !Host.all(board, EditText.class).isEmpty()
                && Host.clock(board) != null && !Host.clock(board).getText().toString().equals("01:00")));
        EditText field = Host.all(board, EditText.class).get(0);
        field.setText("R2D2");
        // The clock doubles as the stop: its click hands in the word.
        Host.clock(board).performClick();
        // Refused: the board opens again.
        assertTrue(Host.idleUntil(field::isEnabled));
        field.setText("Antilope");
        Host.clock(board).performClick();
        // The round ends with the correction; the second one is left unplayed.
        assertTrue(Host.idleUntil(() -> Host.find(board, app.getString(R.string.ronda_x_de_Y, 2, 2)) != null));
        round.onBackPressed();
        // Back asks first; its positive button leaves the round, with the second left unplayed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(round::isFinishing));

        ActivityController<MainDesafiosActivity> listing = Robolectric.buildActivity(MainDesafiosActivity.class).setup();
        MainDesafiosActivity list = listing.get();
        View root = list.getWindow().getDecorView();
        // The local queue is empty only once the challenge has been sent, and the card only
        // matches once it has a server id and rounds.
        assertTrue(Host.idleUntil(() -> ChallengeService.getInstance().getLocalChallenges(app).isEmpty() && created(root) != null));
        // The first round was sent with the correction, timed at the stop that ended it.
        Game2 first = created(root).getRounds().get(0);
        Table animal = first.getTableValues().iterator().next();
        assertEquals("Antilope", animal.getOwnerName());
        // The round's time must lie between the word's own time and 60000 ms, the 01:00 the clock
        // started at.
        assertTrue(first.getTime() + " ms", first.getTime() >= animal.getTime() && first.getTime() < 60000);
        // Leaving the screen, as the system does, ends its subscriptions to the challenge events that
        // later tests post.
        listing.pause().stop();
    }

    @Test
    public void aFreeCategoryTypedBeforeTheLanguagesArriveAsksForThemFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Host.start is not called in this test, so no languages can have arrived when the name is
        // confirmed.
        DesafioMundialView create = new DesafioMundialView(screen, filter -> { }, null);
        screen.setContentView(create);
        create.findViewById(R.id.desafio_mundial_img_categoria_libre).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        Host.all(name.getWindow().getDecorView(), EditText.class).get(0).setText("Postres");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted work run so the toast exists before it is read.
        ShadowLooper.idleMainLooper();

        assertTrue(Host.texts(ShadowToast.getLatestToast().getView()).contains(app.getString(R.string.problema_idiomas)));
    }

    @Test
    public void aChallengeTheServerDoesNotKnowIsReportedAsNotLoaded() throws Exception {
        Host.start();
        Host.login("Eva");
        List<String> answer = new ArrayList<>();
        // An id the servers' data holds no challenge for; either callback adds one entry, so the
        // wait ends whichever way it answers.
        ChallengeService.getInstance().loadChallengeById(424242L, new HttpRequestTask.HttpCallback<Game>() {
            public void onSuccess(Game game) { answer.add("loaded"); }
            public void onFailure(String result, Exception exception) { answer.add("not loaded"); }
        });

        assertTrue(Host.idleUntil(() -> !answer.isEmpty()));
        assertEquals("not loaded", answer.get(0));
    }

    /** The challenge created here, for "Animal", among those listed once it has its server id and rounds. */
    private static Game created(View root) {
        for (ChallengeView card : Host.all(root, ChallengeView.class)) {
            Game game = card.getDesafio();
            if (game.getServerId() != null && !game.getRounds().isEmpty() && "Animal".equals(game.getCategories().get(0).getDescription())) {
                return game;
            }
        }
        // Null while no card qualifies, which the waits read as not ready yet.
        return null;
    }
}
