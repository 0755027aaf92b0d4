package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowDialog;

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
import app.wordreport.ChallengeView;
import com.google.gson.Gson;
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
        Player vera = login("Vera");
        Game game = new Game();
        game.setOwner(vera);
        game.addPlayer(vera);
        game.setMissingPlayers(1);
        game.setRoundCount(1);
        game.setLetters("A");
        game.setLanguage(new Language("Español", 1, null, true, "es"));
        game.setCategories(Collections.singletonList(new Category("Postre", null, 1)));
        game.setConnection(new PlayedState());
        long id = play(game, "Aceituna");
        Player nico = login("Nico");
        play(await(cb -> ChallengeService.getInstance().loadChallengeById(id, cb)), "");
        Game toCorrect = await(cb -> ChallengeService.getInstance().loadChallengeById(id, cb));

        Intent intent = new Intent(app, RevisionDesafioActivity.class).putExtra("desafio", toCorrect);
        RevisionDesafioActivity screen = Robolectric.buildActivity(RevisionDesafioActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.find(root, "Aceituna") != null));
        find((View) Host.find(root, "Aceituna").getParent(), ImageView.class).get(0).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0).performClick();
        View reason = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(reason, EditText.class).get(0).setText("no es un postre");
        find(reason, ImageView.class).get(3).performClick();
        // The only letter's page is the last one: its tick, the last button, sends the correction.
        ChallengeView page = find(root, ChallengeView.class).get(0);
        page.getChildAt(page.getChildCount() - 1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(4, ChallengeService.getInstance().getLocalChallenge(app, id).getConnection().getId());

        Game corrected = await(cb -> ChallengeService.getInstance().loadChallengeById(id, cb));
        Table word = corrected.getRounds().get(0).getTables().get(0);
        assertEquals(1, word.getVictoryNumber());
        assertEquals(nico.getId(), word.getCards().get(0).getPoints());
        assertEquals("no es un postre", word.getCards().get(0).getNote());
    }

    /** The current player's round with this word in the first category, uploaded; the server id. */
    private static long play(Game game, String word) throws InterruptedException {
        Game2 round = new Game2();
        round.setName("A");
        round.setHost(GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication()));
        Table answer = new Gson().fromJson("{\"pe\":\"" + word + "\",\"pf\":\"" + word + "\"}", Table.class);
        answer.setCategory(game.getCategories().get(0));
        round.putTable(game.getCategories().get(0), answer);
        game.addRound(round);
        RoomInfo[] sent = await(cb -> ChallengeService.getInstance().uploadChallenges(RuntimeEnvironment.getApplication(), Collections.singletonList(game), cb));
        assertEquals(1, sent[0].getStatus());
        return sent[0].getId();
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

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
