package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.callback.HttpRequestTask;
import app.model.ApiResponse;
import app.model.Category;
import app.model.Game;
import app.model.Game2;
import app.model.Language;
import app.model.Player;
import app.model.RoomInfo;
import app.model.Table;
import app.service.ChallengeService;
import app.service.GameApi;
import app.service.LoginApi;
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
        login("Rosa");
        // Rita plays a challenge of her own with one word and corrects it: the stand-in scores it.
        Player rita = login("Rita");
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
        RoomInfo[] sent = await(cb -> ChallengeService.getInstance().uploadChallenges(app, Collections.singletonList(game), cb));
        assertEquals(1, sent[0].getStatus());
        ChallengeService.getInstance().sendCorrection(app, game.buildSubmission(rita));

        View root = Robolectric.buildActivity(RankingDesafiosActivity.class).setup().get().getWindow().getDecorView();
        // Every page (weekly first) lists the players, each followed by his points.
        assertTrue(Host.idleUntil(() -> texts(root, new ArrayList<>()).contains("Rosa")));
        List<String> rows = texts(root, new ArrayList<>());
        assertTrue(rows.toString(), rows.indexOf("Rita") < rows.indexOf("Rosa"));
        assertEquals("10 " + app.getString(R.string.puntos), rows.get(rows.indexOf("Rita") + 1));
        assertEquals("0 " + app.getString(R.string.puntos), rows.get(rows.indexOf("Rosa") + 1));
    }

    /** A new player of this name logs in; the app keeps him as its player. */
    private static Player login(String name) throws InterruptedException {
        Player me = GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication());
        me.setId(null);
        me.getAccounts().clear();
        me.setName(name);
        ApiResponse response = await(cb -> LoginApi.getInstance().login(RuntimeEnvironment.getApplication(), me, cb));
        assertEquals(1, response.getResultCode());
        return me;
    }

    private static <T> T await(Consumer<HttpRequestTask.HttpCallback<T>> call) throws InterruptedException {
        List<T> answer = new ArrayList<>();
        call.accept(new HttpRequestTask.HttpCallback<T>() {
            public void onSuccess(T value) { answer.add(value); }
            public void onFailure(String result, Exception exception) { throw new AssertionError(result, exception); }
        });
        assertTrue(Host.idleUntil(() -> !answer.isEmpty()));
        return answer.get(0);
    }

    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
