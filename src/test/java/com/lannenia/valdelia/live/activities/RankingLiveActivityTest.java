/*
 * Tests that every ranking tab shows live points. Lía plays only a challenge. Nico opens a private
 * room and Olga joins it by session id, and both submit words for the round's letter, hand in, and
 * leave. RankingLiveActivity must then show three RankingView pages, and on each one Nico has 20
 * points, Olga 10 and Lía 0.
 */
package com.lannenia.valdelia.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.game.Card;
import app.game.GameResponse;
import app.model.Category;
import com.google.gson.Gson;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;
import game.protocol.JsonProtocolHandler;
import ranking.RankingView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingLiveActivityTest {

    @Test
    public void everyTabListsThePlayersLivePoints() throws Exception {
        Host.start();
        // Lía has challenge points only; Nico and Olga play a live round in a private room.
        Host.playChallenge(Host.login("Lía"), "Arroz con leche");
        Host.LivePlayer nico = new Host.LivePlayer("{\"n\":\"Nico\",\"v\":1,\"p\":true,\"id\":" + Host.login("Nico").getId() + "}");
        // Dropping the four characters of CLCX leaves the JSON reply, which gives the room's
        // session id and Nico's round id.
        GameResponse room = new Gson().fromJson(nico.readUntil("CLCX").substring(4), GameResponse.class);
        Host.LivePlayer olga = new Host.LivePlayer("{\"n\":\"Olga\",\"v\":1,\"sid\":" + room.getSessionId() + ",\"id\":" + Host.login("Olga").getId() + "}");
        int olgaId = new Gson().fromJson(olga.readUntil("CLCX").substring(4), GameResponse.class).getRoundId();
        // The sixth character of the STAR line is taken as the round's letter, and every word sent
        // below starts with it.
        String letter = nico.readUntil("STAR").substring(5, 6);
        // Nico sends two words and Olga one, which ends as 20 and 10 live points in the ranking.
        nico.out.println(JsonProtocolHandler.encodeScores(room.getRoundId(), Arrays.asList(
                new Card(new Category("Nombres", 1, 1), letter + "a"), new Card(new Category("Animales", 2, 1), letter + "e"))));
        olga.out.println(JsonProtocolHandler.encodeScores(olgaId, Arrays.asList(new Card(new Category("Nombres", 1, 1), letter + "i"))));
        nico.readUntil("SDEL");
        nico.out.println(JsonProtocolHandler.encodeSale(room.getRoundId()));
        olga.out.println(JsonProtocolHandler.encodeSale(olgaId));
        // Waiting for the PUNR line before closing keeps the connections open until the round's
        // scores are out.
        nico.readUntil("PUNR");
        nico.close();
        olga.close();

        View root = Robolectric.buildActivity(RankingLiveActivity.class).setup().get().getWindow().getDecorView();
        // The weekly, monthly and general tabs each list the players with their live points.
        assertTrue(Host.idleUntil(() -> Host.all(root, RankingView.class).size() == 3
                && Host.all(root, RankingView.class).stream().allMatch(page -> Host.texts(page).contains("Lía"))));
        // Each points row reads the number, a space and the localized label, for example "20 "
        // followed by the label.
        String points = " " + RuntimeEnvironment.getApplication().getString(R.string.puntos);
        for (RankingView page : Host.all(root, RankingView.class)) {
            List<String> rows = Host.texts(page);
            // Each value row follows its player's name in text order, hence the index plus one.
            assertEquals("20" + points, rows.get(rows.indexOf("Nico") + 1));
            assertEquals("10" + points, rows.get(rows.indexOf("Olga") + 1));
            assertEquals("0" + points, rows.get(rows.indexOf("Lía") + 1));
        }
    }
}
