package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.callback.HttpRequestTask;
import app.model.ApiResponse;
import app.model.Player;
import app.service.ChallengeService;
import app.service.GameApi;
import app.service.LoginApi;
import app.ui.challenge.ChallengeView;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainDesafiosActivityTest {

    @Test
    public void aChallengeCreatedAndPlayedIsUploadedAndListed() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Logged in, as the home screen leaves the player when it opens the challenges.
        Player me = GameApi.getInstance().getCurrentPlayer(app);
        me.setName("Dani");
        final ApiResponse[] login = new ApiResponse[1];
        LoginApi.getInstance().login(app, me, new HttpRequestTask.HttpCallback<ApiResponse>() {
            public void onSuccess(ApiResponse response) {
                login[0] = response;
            }

            public void onFailure(String result, Exception exception) {
            }
        });
        assertTrue(Host.idleUntil(() -> login[0] != null));

        DesafioMundialActivity create = Robolectric.buildActivity(DesafioMundialActivity.class).setup().get();
        // An anonymous rival and, once the languages are in, an official category of the language.
        create.findViewById(R.id.desafio_mundial_add_jugadores1).performClick();
        assertTrue(Host.idleUntil(() -> Host.find(create.getWindow().getDecorView(), "...") == null));
        create.findViewById(R.id.desafio_mundial_img_categoria_oficial).performClick();
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Animal");
        create.findViewById(R.id.desafio_mundial_play).performClick();
        Intent play = Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(JuegoDesafioActivity.class.getName(), play.getComponent().getClassName());

        JuegoDesafioActivity round = Robolectric.buildActivity(JuegoDesafioActivity.class, play).setup().get();
        round.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(round::isFinishing));

        MainDesafiosActivity list = Robolectric.buildActivity(MainDesafiosActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> !Host.all(root, ChallengeView.class).isEmpty() && Host.all(root, ChallengeView.class).get(0).getDesafio().getServerId() != null));
        assertEquals(0, ChallengeService.getInstance().getLocalChallenges(app).size());
    }
}
