/*
 * Tests the screen that shows a received challenge, driven by the challenge's connection state.
 * With state 2 the screen must show the waiting-for-players text and not the play-now text. With
 * state 1, tapping the last image must start JuegoDesafioActivity carrying the same challenge.
 * start builds the identical challenge for both cases and changes only the state.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import app.model.Category;
import app.model.Game;
import app.model.Player;
import app.service.GameApi;

import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;

import connection.Connection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DesafioRecibidoActivityTest {

    @Test
    public void aChallengeToPlayOpensTheGameAndOneTheOthersPlaySaysSo() {
        Player me = new Player("Ana", 1000, null);
        // Ana is saved through GameApi with one fruit before either screen starts, so both screens
        // read the same player.
        me.setFruits(1);
        GameApi.getInstance().savePlayer(RuntimeEnvironment.getApplication(), me);

        // Host.texts gathers the visible strings of the whole window, so the check does not depend
        // on which view holds the text.
        List<String> waiting = Host.texts(start(2).getWindow().getDecorView());
        assertTrue(waiting.contains(RuntimeEnvironment.getApplication().getString(R.string.resultados_esperando_jugadores)));
        assertFalse(waiting.contains(RuntimeEnvironment.getApplication().getString(R.string.jugar_ya)));

        Activity screen = start(1);
        List<ImageView> images = Host.all(screen.getWindow().getDecorView(), ImageView.class);
        // The last ImageView in view-tree order is the one tapped, so this relies on the layout's
        // order of images.
        images.get(images.size() - 1).performClick();
        // Runs one second of posted main-thread work so that any delayed launch has happened
        // before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(JuegoDesafioActivity.class.getName(), next.getComponent().getClassName());
        // getServerId returns a boxed Long, so the expected value is boxed too and equals compares
        // the values.
        assertEquals(Long.valueOf(55), ((Game) next.getSerializableExtra("desafio")).getServerId());
    }

    /**
     * Builds challenge 55, owned by Bea, with players Ana and Bea and one category. The given
     * number becomes its connection state, and the challenge is passed as the serializable extra
     * "desafio" to a fully set-up activity.
     */
    private static Activity start(int state) {
        Game game = new Game();
        game.setServerId(55L);
        game.setOwner(new Player("Bea", 2000, null));
        game.setPlayers(Arrays.asList(new Player("Ana", 1000, null), new Player("Bea", 2000, null)));
        game.setCategories(Arrays.asList(new Category("Animales", 3, 1)));
        game.setConnection(Connection.fromId(state));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesafioRecibidoActivity.class);
        intent.putExtra("desafio", game);
        return Robolectric.buildActivity(DesafioRecibidoActivity.class, intent).setup().get();
    }
}
