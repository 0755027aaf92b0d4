/*
 * Checks that tapping the fruit basket on PerfilDesafiosActivity earns one fruit, both on a
 * freshly built screen and on one rebuilt from saved state. Both tests share
 * basketsVideoEarnsAFruit: it logs the current player in under a new name, reads the starting
 * total of tree and basket fruits, opens the screen with choreographer frames paused, optionally
 * turns it, clicks the basket and waits for the two counters to sum to one more. It then compares
 * the basket counter with the saved player and reloads the player by id to check the server's
 * total.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.model.ApiResponse;
import app.model.Player;
import app.service.GameApi;
import app.service.LoginApi;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfilDesafiosActivityTest {

    @Test
    public void theBasketsVideoEarnsAFruitThatTheServerCounts() throws Exception {
        basketsVideoEarnsAFruit(false);
    }

    @Test
    public void afterTheScreenTurnsTheBasketsVideoStillEarnsAFruit() throws Exception {
        basketsVideoEarnsAFruit(true);
    }

    private static void basketsVideoEarnsAFruit(boolean turned) throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Player me = GameApi.getInstance().getCurrentPlayer(app);
        // Clearing the id and accounts makes the login send a player with no id and no linked
        // accounts, under the name set next.
        me.setId(null);
        me.getAccounts().clear();
        me.setName("Pia");
        ApiResponse login = Host.await(cb -> LoginApi.getInstance().login(app, me, cb));
        // The baseline is tree plus basket, e.g. 4 and 2 give 6, so the click must bring the shown
        // sum to 7 whichever counter the new fruit lands in.
        int fruits = login.getPlayer().getFruits() + login.getPlayer().getFruitBasket();

        // The basket sways for ever: frames come with the clock, not all at once.
        ShadowChoreographer.setPaused(true);
        ActivityController<PerfilDesafiosActivity> screen = Robolectric.buildActivity(PerfilDesafiosActivity.class).setup();
        // The basket view can appear only after the screen has loaded, so the test idles until it
        // exists before turning or clicking.
        assertTrue(Host.idleUntil(() -> screen.get().findViewById(R.id.desafio_frutas_canasta) != null));
        // When turned, the first screen is destroyed and the click goes to the rebuilt one.
        Activity profile = turned ? turn(screen) : screen.get();
        // The rewarded video plays and its reward asks the server for the fruit.
        profile.findViewById(R.id.desafio_frutas_canasta).performClick();
        assertTrue(Host.idleUntil(() -> shown(profile, R.id.desafio_frutas_enArbol) + shown(profile, R.id.desafio_frutas_enCanasta) == fruits + 1));
        // The saved player, which the tree opens with next time, holds the same basket.
        assertEquals(shown(profile, R.id.desafio_frutas_enCanasta), me.getFruitBasket());
        Player counted = Host.await(cb -> GameApi.getInstance().loadPlayerById(me.getId(), cb, false));
        assertEquals(fruits + 1, counted.getFruits() + counted.getFruitBasket());
    }

    /** The screen turns: its pages come back from the saved state, not from the adapter. */
    private static Activity turn(ActivityController<PerfilDesafiosActivity> screen) throws Exception {
        Bundle state = new Bundle();
        // State is saved before pause, stop and destroy, as on a rotation, and the bundle then
        // seeds the new activity.
        screen.saveInstanceState(state).pause().stop().destroy();
        Activity turned = Robolectric.buildActivity(PerfilDesafiosActivity.class).setup(state).get();
        assertTrue(Host.idleUntil(() -> turned.findViewById(R.id.desafio_frutas_canasta) != null));
        return turned;
    }

    private static int shown(Activity screen, int id) {
        // Parses the counter's text as a whole number; text that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(((TextView) screen.findViewById(id)).getText().toString());
    }
}
