package com.lannenia.valdelia.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.game.Card;
import app.game.GameResponse;
import app.game.settings.InvitePanel;
import app.game.ui.JuegoView;
import app.model.Category;
import app.results.RoundResultsPanel;
import app.service.GameApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;
import game.protocol.JsonProtocolHandler;
import com.lannenia.valdelia.live.view.puntajesRonda.RoundScoresHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JuegoActivityTest {

    /**
     * This is set by enterPublicRoom; every test calls that first.
     */
    private ViewFlipper flipper;
    /**
     * This stays null in tests where no second player joins, which is why tearDown checks it.
     */
    private Host.LivePlayer beto;

    @After
    public void tearDown() throws Exception {
        // Both phones leave the room; what that posts reaches the screens before the test ends.
        Host.liveService.disconnect();
        if (beto != null) {
            beto.close();
        }
        // The test waits until the room server has no players left, so the next test starts with
        // an empty room.
        assertTrue(Host.idleUntil(() -> Host.live.playerCount() == 0));
        // Drains what the leaving posted to the main thread, so it cannot reach a later test's
        // screens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Caro, a player with a name and no account, chooses a public room in the live menu; the room
     * screen opens on its lobby.
     */
    private JuegoActivity enterPublicRoom() throws Exception {
        Host.start();
        GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication()).setName("Caro");
        // Signing out leaves Caro with a name and no account, as the room entry expects.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), null).signOut();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = home.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.find(menu, "0 ") != null));

        Host.tap(menu, home.getString(R.string.juego_vivo));
        // Again: its login request has dropped the accounts of a player who has none.
        Host.tap(menu, home.getString(R.string.juego_vivo));
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.live_sala_publica));
        // After the interstitial the live service joins a room of the stand-in room server.
        ShadowActivity shadow = Shadows.shadowOf(home);
        // The peek leaves the intent queued; the next line takes it.
        assertTrue(Host.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        Intent room = shadow.getNextStartedActivity();
        assertEquals(JuegoActivity.class.getName(), room.getComponent().getClassName());

        JuegoActivity screen = Robolectric.buildActivity(JuegoActivity.class, room).setup().get();
        flipper = Host.all(screen.getWindow().getDecorView(), ViewFlipper.class).get(0);
        assertTrue(Host.idleUntil(() -> flipper.getCurrentView() instanceof InvitePanel));
        return screen;
    }

    /** Beto's phone joins Caro's room by its id; his id in the room. */
    private int betoJoins() throws Exception {
        // Beto asks for Caro's room by the sid taken from her service's game state.
        beto = new Host.LivePlayer("{\"n\":\"Beto\",\"v\":1,\"sid\":" + Host.liveService.getGameState().getLastPlayerId() + "}");
        // The reply line holds JSON after its first four characters; its round id is Beto's id in
        // the room.
        return new Gson().fromJson(beto.readUntil("CLCX").substring(4), GameResponse.class).getRoundId();
    }

    @Test
    public void aPublicRoomChosenInTheLiveMenuOpensOnItsLobby() throws Exception {
        enterPublicRoom();
        assertTrue(Host.find(flipper.getCurrentView(), "Caro") != null);
    }

    @Test
    public void anotherPlayersChatLineShowsOnTheScreen() throws Exception {
        View screen = enterPublicRoom().getWindow().getDecorView();
        int betoId = betoJoins();
        beto.out.println(JsonProtocolHandler.encodeChat(betoId, "¡Hola, Caro!"));
        assertTrue(Host.idleUntil(() -> Host.find(screen, "¡Hola, Caro!") != null));
    }

    @Test
    public void theStopperReachesTheResultsAndTheScoresListThePlayers() throws Exception {
        enterPublicRoom();
        int betoId = betoJoins();
        // The room starts its round once the countdown of Caro's entry ends.
        String letter = beto.readUntil("STAR").substring(5, 6);
        assertTrue(Host.idleUntil(() -> flipper.getCurrentView() instanceof JuegoView));
        for (EditText field : Host.all(flipper.getCurrentView(), EditText.class)) {
            // Every field starts with the drawn letter, so each word is valid for the round.
            field.setText(letter + "aa");
        }
        Host.clock(flipper.getCurrentView()).performClick();
        // Caro's stop stands: she goes on to the results, and Beto hands in his words.
        beto.readUntil("TIMM");
        assertTrue(Host.idleUntil(() -> flipper.getCurrentView() instanceof RoundResultsPanel));
        List<Card> words = new ArrayList<>();
        words.add(new Card(new Category("Nombres", 1, 1), letter + "eto"));
        beto.out.println(JsonProtocolHandler.encodeScores(betoId, words));

        // Both are done with the review: the round's scores list them.
        beto.readUntil("SDEL");
        RoundResultsPanel results = (RoundResultsPanel) flipper.getCurrentView();
        // The next button is awaited because it only shows when it is usable.
        assertTrue(Host.idleUntil(() -> next(results).getVisibility() == View.VISIBLE));
        next(results).performClick();
        beto.out.println(JsonProtocolHandler.encodeSale(betoId));
        assertTrue(Host.idleUntil(() -> flipper.getCurrentView() instanceof RoundScoresHost
                && Host.find(flipper.getCurrentView(), "Beto") != null));
        assertTrue(Host.find(flipper.getCurrentView(), "Caro") != null);
    }

    /**
     * Only a direct child image with a click listener counts as the next button. If none is found
     * the test fails with a message instead of a null.
     */
    private static View next(RoundResultsPanel results) {
        for (ImageView button : Host.all(results, ImageView.class)) {
            if (button.getParent() == results && button.hasOnClickListeners()) {
                return button;
            }
        }
        throw new AssertionError("no next button");
    }
}
