/*
 * A Robolectric test of the challenge search screen against the Host test environment. Lola
 * uploads two open challenges in the same language, one at Córdoba and one at Madrid. Tomas then
 * opens BuscarDesafiosActivity, and the test waits for a card that carries Lola's challenge id and
 * her name, and checks that the count label matches the number of cards. Tapping the geo button
 * and granting location must then cut the list to one card, the Córdoba challenge. Host.start runs
 * before any login or service call.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.model.Game;
import app.model.Language;
import app.model.Player;
import app.model.RoomInfo;
import app.service.ChallengeService;
import app.service.LanguageService;
import app.ui.challenge.ChallengeView;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;
import connection.PlayedState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuscarDesafiosActivityTest {

    @Test
    public void aChallengeAnotherPlayerPublishedIsFoundAndListed() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Lola publishes a challenge in the chosen language, official categories, a seat for anyone.
        Player lola = Host.login("Lola");
        // Host.await passes the service a callback and returns what that callback delivers, so the
        // asynchronous language load reads here like a plain call.
        List<Language> languages = Host.await(cb -> LanguageService.getInstance().loadLanguages(app, "es", cb));
        // The first loaded language is both selected and set on every game, so the search and the
        // uploaded challenges agree on language.
        LanguageService.getInstance().setSelectedLanguage(languages.get(0));
        List<Game> games = new ArrayList<>();
        // One made in Córdoba, where Tomas searches too, and one in Madrid.
        for (double[] place : new double[][]{{-31.42, -64.18}, {40.42, -3.70}}) {
            Game game = new Game();
            game.setOwner(lola);
            game.addPlayer(lola);
            game.setMissingPlayers(1);
            game.setRoundCount(1);
            game.setLetters("M");
            game.setLanguage(languages.get(0));
            // Takes the first category of the language; a language with no categories would make
            // next() throw NoSuchElementException.
            game.setCategories(Collections.singletonList(languages.get(0).getCategories().iterator().next()));
            game.setConnection(new PlayedState());
            // Each pair is latitude then longitude; the first pair is the Córdoba game.
            game.setLatitude(place[0]);
            game.setLongitude(place[1]);
            games.add(game);
        }
        // The stub point differs from the Córdoba game by 0.02 degrees in each axis and lies
        // across the globe from Madrid, so a nearby filter can only keep the first game.
        System.setProperty("valdelia.stub.location", "-31.40,-64.20");
        RoomInfo[] sent = Host.await(cb -> ChallengeService.getInstance().uploadChallenges(app, games, cb));
        // Only the first result, the Córdoba game, is checked, and its id is the one the geo
        // search must return later.
        assertEquals(1, sent[0].getStatus());
        long id = sent[0].getId();

        Host.login("Tomas");
        // setup() drives the activity through create, start and resume, so its search is already
        // under way when the test looks.
        BuscarDesafiosActivity search = Robolectric.buildActivity(BuscarDesafiosActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        // Her card, with her name, among those listed; the count tells how many.
        assertTrue(Host.idleUntil(() -> Host.all(root, ChallengeView.class).stream()
                .anyMatch(card -> card.getDesafio().getServerId() == id && Host.find(card, "Lola") != null)));
        // The cards are counted only after the wait, so the label is compared against the list as
        // finally shown.
        List<ChallengeView> listed = Host.all(root, ChallengeView.class);
        assertEquals(app.getString(R.string.desafios_buscables, listed.size()),
                ((TextView) root.findViewById(R.id.desafio_buscar_text_count)).getText().toString());

        // Only nearby ones: the location prompt is answered yes, and the one from Córdoba is found.
        root.findViewById(R.id.desafio_buscar_btn_geo).performClick();
        // The geo click is expected to ask for permission; if it did not, the request would be
        // null and the next line would fail.
        ShadowActivity.PermissionsRequest prompt = Shadows.shadowOf(search).getLastRequestedPermission();
        Shadows.shadowOf(search).grantPermissions(prompt.requestedPermissions);
        // Granting in the shadow does not call the activity back, so the test delivers the result
        // itself with two granted entries.
        search.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.idleUntil(() -> app.getString(R.string.desafios_buscables, 1).equals(
                ((TextView) root.findViewById(R.id.desafio_buscar_text_count)).getText().toString())));
        // With one card left, index 0 must hold the Córdoba id uploaded above.
        assertEquals(id, (long) Host.all(root, ChallengeView.class).get(0).getDesafio().getServerId());
    }
}
