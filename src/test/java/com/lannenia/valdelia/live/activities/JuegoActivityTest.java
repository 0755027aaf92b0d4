package com.lannenia.valdelia.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.game.settings.InvitePanel;
import app.service.GameApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JuegoActivityTest {

    @Test
    public void aPublicRoomChosenInTheLiveMenuOpensOnItsLobby() throws Exception {
        Host.start();
        // A player with a name and no account.
        GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication()).setName("Caro");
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
        assertTrue(Host.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        Intent room = shadow.getNextStartedActivity();
        assertEquals(JuegoActivity.class.getName(), room.getComponent().getClassName());

        JuegoActivity screen = Robolectric.buildActivity(JuegoActivity.class, room).setup().get();
        ViewFlipper flipper = Host.all(screen.getWindow().getDecorView(), ViewFlipper.class).get(0);
        assertTrue(Host.idleUntil(() -> flipper.getCurrentView() instanceof InvitePanel));
        assertTrue(Host.find(flipper.getCurrentView(), "Caro") != null);
    }
}
