package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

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
import com.google.gson.Gson;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;
import connection.PlayedState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingDesafiosActivityTest {

    @Test
    public void theRankingListsThePlayersByTheirPoints() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Host.login("Rosa");
        // Rita plays a challenge of her own with one word and corrects it: the stand-in scores it.
        Player rita = Host.login("Rita");
        Category dessert = new Category("Postre", null, 1);
        Game game = new Game();
        game.setOwner(rita);
        game.addPlayer(rita);
        game.setMissingPlayers(0);
        game.setRoundCount(1);
        game.setLetters("A");
        game.setLanguage(new Language("Español", 1, null, true, "es"));
        game.setCategories(Collections.singletonList(dessert));
        game.setConnection(new PlayedState());
        Game2 round = new Game2();
        round.setName("A");
        round.setHost(rita);
        round.putTable(dessert, new Gson().fromJson("{\"pe\":\"Arroz con leche\",\"pf\":\"Arroz con leche\",\"cs\":[],\"ca\":{\"descripcion\":\"Postre\"}}", Table.class));
        game.addRound(round);
        RoomInfo[] sent = Host.await(cb -> ChallengeService.getInstance().uploadChallenges(app, Collections.singletonList(game), cb));
        assertEquals(1, sent[0].getStatus());
        ChallengeService.getInstance().sendCorrection(app, game.buildSubmission(rita));

        View root = Robolectric.buildActivity(RankingDesafiosActivity.class).setup().get().getWindow().getDecorView();
        // Every page (weekly first) lists the players, each followed by his points.
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("Rosa")));
        List<String> rows = Host.texts(root);
        assertTrue(rows.toString(), rows.indexOf("Rita") < rows.indexOf("Rosa"));
        assertEquals("10 " + app.getString(R.string.puntos), rows.get(rows.indexOf("Rita") + 1));
        assertEquals("0 " + app.getString(R.string.puntos), rows.get(rows.indexOf("Rosa") + 1));
    }
}
