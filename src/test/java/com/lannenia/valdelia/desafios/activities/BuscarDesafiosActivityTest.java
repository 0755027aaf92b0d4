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
import app.model.Game;
import app.model.Language;
import app.model.Player;
import app.model.RoomInfo;
import app.service.ChallengeService;
import app.service.GameApi;
import app.service.LanguageService;
import app.service.LoginApi;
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
        Player lola = login("Lola");
        List<Language> languages = await(cb -> LanguageService.getInstance().loadLanguages(app, "es", cb));
        LanguageService.getInstance().setSelectedLanguage(languages.get(0));
        Game game = new Game();
        game.setOwner(lola);
        game.addPlayer(lola);
        game.setMissingPlayers(1);
        game.setRoundCount(1);
        game.setLetters("M");
        game.setLanguage(languages.get(0));
        game.setCategories(Collections.singletonList(languages.get(0).getCategories().iterator().next()));
        game.setConnection(new PlayedState());
        RoomInfo[] sent = await(cb -> ChallengeService.getInstance().uploadChallenges(app, Collections.singletonList(game), cb));
        assertEquals(1, sent[0].getStatus());
        long id = sent[0].getId();

        login("Tomas");
        View root = Robolectric.buildActivity(BuscarDesafiosActivity.class).setup().get().getWindow().getDecorView();
        // Her card, with her name, among those listed; the count tells how many.
        assertTrue(Host.idleUntil(() -> cards(root, new ArrayList<>()).stream()
                .anyMatch(card -> card.getDesafio().getServerId() == id && Host.find(card, "Lola") != null)));
        List<ChallengeView> listed = cards(root, new ArrayList<>());
        assertEquals(app.getString(R.string.desafios_buscables, listed.size()),
                ((TextView) root.findViewById(R.id.desafio_buscar_text_count)).getText().toString());
    }

    private static List<ChallengeView> cards(View view, List<ChallengeView> found) {
        if (view instanceof ChallengeView) {
            found.add((ChallengeView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cards(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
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
}
