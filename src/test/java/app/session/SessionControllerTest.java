/*
 * Feeds SessionController scripted protocol lines and checks what it builds. A queue-backed
 * LineReader hands out the given lines and then null. Before each test, ActivePlayer gets a fresh
 * PlayerProfile and a subscriber on the default EventBus starts recording each IdHolder's id. The
 * subscriber is unregistered after each test, so codes from one test never reach another.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import app.game.GameManager;
import app.game.PlayerProfile;
import game.lan.ActivePlayer;
import game.protocol.JsonProtocolHandler;
import game.protocol.ProtocolException;
import io.LineReader;
import model.IdHolder;

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {

    /**
     * The handler method is public because EventBus only calls public subscriber methods.
     */
    public static class Codes {
        final List<Integer> received = new ArrayList<>();

        @Subscribe
        public void onCode(IdHolder code) {
            received.add(code.getId());
        }
    }

    private final Codes codes = new Codes();

    /**
     * readLine returns null once every line has been handed out, as a reader at end of input
     * would.
     */
    private static LineReader lines(String... lines) {
        Deque<String> queue = new ArrayDeque<>(Arrays.asList(lines));
        return new LineReader() {
            @Override
            public String readLine() {
                return queue.poll();
            }

            @Override
            public void close() {
            }
        };
    }

    @Before
    public void setUp() {
        ActivePlayer.getInstance().setProfile(new PlayerProfile());
        EventBus.getDefault().register(codes);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(codes);
    }

    @Test
    public void roomThatRefusesTheHandshakeEndsTheSessionWithItsCode() {
        SessionController session = new SessionController(null);
        // fail throws an AssertionError, which is an Error, so the catch of Exception below lets
        // it through and the test fails.
        try {
            // A handshake with status -3 must end the session with a ProtocolException and post -3
            // as an IdHolder code.
            session.setSession(lines("CLCX{\"s\":-3}"));
            fail("a refused handshake must end the session");
        } catch (Exception e) {
            assertTrue(e instanceof ProtocolException);
        }
        assertEquals(Arrays.asList(-3), codes.received);
    }

    @Test
    public void snapshotBuildsTheRoomAndRoundScoresAreApplied() {
        SessionController session = new SessionController(null);
        JsonProtocolHandler handler = new JsonProtocolHandler();
        handler.setListener(session);
        // The assertions below tie the snapshot's fields to the room: "id" 8 is the current
        // player, "sid" 4 the last player id, "sn" the hint, player 7 with "c" true is active, and
        // the inner "cs" holds one category.
        handler.setSession(lines("CLCX{\"sid\":4,\"sn\":\"standin\",\"iid\":1,\"id\":8,\"s\":1,\"fj\":true,\"o\":true,\"pr\":false,"
                + "\"js\":[{\"id\":7,\"n\":\"Ana\",\"c\":true},{\"id\":8,\"n\":\"Beto\"}],\"es\":{\"rondaID\":2,\"vistaID\":0},"
                + "\"cs\":{\"t\":60,\"cs\":[{\"id\":1,\"descripcion\":\"Nombres\"}],\"it\":true,\"ics\":true}}"));

        GameManager room = session.getRoom();
        assertEquals(8, (int) room.getCurrentPlayer().getId());
        assertEquals(4, (int) room.getLastPlayerId());
        assertEquals("standin", room.getHint());
        assertTrue(room.isPaused());
        assertFalse(room.isEnded());
        assertTrue(room.players.get(7).isActive());
        assertEquals(1, room.getCategories().size());

        // After this score line, player 7's round score is 15, player 8's total is 5, and every
        // player counts as answered.
        handler.handleMessage("PUNR[{\"7\":15,\"8\":5},[7],false]");
        assertEquals(15, room.players.get(7).roundScore);
        assertEquals(5, room.players.get(8).totalScore);
        assertTrue(room.allAnswered());

        // The disconnect line must leave one of the two players in the room.
        handler.handleMessage("DCNX17");
        assertEquals(1, room.getPlayers().size());
    }
}
