/*
 * Checks that LiveService joins a room from its static room list over TLS. The test starts a local
 * LiveRoomServer on a free port and lists it as the only room. It then sets the active player's
 * profile and name, starts the service under Robolectric and calls connectToAnyRoom. Joining
 * completes on its own schedule, so the test polls until the game state has a current player, then
 * checks the player's name, the room name shown as the hint and the categories received. tearDown
 * undoes the shared state that the test set.
 */
package com.lannenia.valdelia.live.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.TlsCertificates;
import app.game.GameManager;
import app.game.PlayerProfile;
import app.model.ServerInfo;
import game.lan.ActivePlayer;
import standin.LiveRoomServer;

@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest {

    private final LiveRoomServer server = new LiveRoomServer();
    private LiveService service;

    @After
    public void tearDown() throws Exception {
        service.disconnect();
        server.stop();
        // rooms is static, so clearing it keeps this server's entry out of later tests.
        LiveService.rooms.clear();
    }

    @Test
    public void joinsARoomOfTheListedServerOverTls() throws Exception {
        // The certificates are loaded before the service connects over TLS; the callback has no
        // work to do here.
        TlsCertificates.loadThen(() -> {});
        // Port 0 lets the system pick a free port; start returns the bound one, which goes into
        // the room entry.
        int port = server.start(0);
        // The name "standin" is the value the hint assertion at the end expects.
        LiveService.rooms.add(new Gson().fromJson("{\"n\":\"standin\",\"ip\":\"127.0.0.1\",\"p\":" + port + ",\"sl\":8,\"d\":false}", ServerInfo.class));
        ActivePlayer.getInstance().setProfile(new PlayerProfile());
        ActivePlayer.getInstance().setName("Ana");
        service = Robolectric.setupService(LiveService.class);

        service.connectToAnyRoom();
        // Waits up to 100 × 50 ms, about 5 s, and stops as soon as the join has set a current
        // player.
        for (int i = 0; i < 100 && service.getGameState().getCurrentPlayer() == null; i++) {
            Thread.sleep(50);
        }

        GameManager room = service.getGameState();
        assertNotNull(room.getCurrentPlayer());
        assertEquals("Ana", room.getCurrentPlayer().getNombre());
        assertEquals("standin", room.getHint());
        assertEquals(4, room.getCategories().size());
    }
}
