/*
 * Tests that the live lobby lists an open room. A raw client, Pablo, joins through
 * Host.LivePlayer, and the lobby activity opens only after his join reply, so the room already
 * exists when the list loads. The test waits for his name to appear, then pauses the lobby and
 * closes his connection even when the wait fails.
 */
package com.lannenia.valdelia.live.activities;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.lannenia.valdelia.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyLiveActivityTest {

    @Test
    public void theRoomsListShowsAnOpenRoomWithItsPlayer() throws Exception {
        Host.start();
        Host.LivePlayer pablo = new Host.LivePlayer("{\"n\":\"Pablo\",\"v\":1,\"iid\":1,\"o\":false}");
        // Waiting for the CLCX reply means Pablo is in a room before the lobby first asks for the
        // list.
        pablo.readUntil("CLCX");
        ActivityController<LobbyLiveActivity> lobby = Robolectric.buildActivity(LobbyLiveActivity.class).setup();
        try {
            View root = lobby.get().getWindow().getDecorView();
            assertTrue(Host.idleUntil(() -> Host.find(root, "Pablo") != null));
        } finally {
            // Its polling stops with the screen.
            lobby.pause();
            pablo.close();
        }
    }
}
