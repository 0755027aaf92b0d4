/*
 * Plays one full round of two players against a local LiveRoomServer. Ana's socket lines are fed
 * to a JsonProtocolHandler, which passes them to a SessionController; the test reads Beto's lines
 * itself. After the STAR line gives the round's letter, both players send words, both vote to
 * reject Beto's fourth word and both send the closing message. Ana's lines are then handled up to
 * and including the PUNR result, and the round scores are checked in the session's room.
 */
package game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.game.Card;
import app.game.GameManager;
import app.game.PlayerProfile;
import app.model.Category;
import app.session.SessionController;
import com.lannenia.valdelia.Host.LivePlayer;
import game.lan.ActivePlayer;
import io.LineReader;
import standin.LiveRoomServer;

/**
 * One round in the room stand-in, played over TLS with the app's client key and trust stores; the
 * first player's lines go through the app's JsonProtocolHandler into its SessionController.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomRoundTest {

    private LiveRoomServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Ana's entry starts the countdown; Beto joins within it.
        System.setProperty("valdelia.live.countdown", "1");
        server = new LiveRoomServer();
        // Port 0 picks a free port, and the bound one is kept for both players' connections.
        port = server.start(0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static String handshake(String name) {
        return "{\"n\":\"" + name + "\",\"v\":1,\"iid\":1,\"o\":true}";
    }

    /**
     * Card i gets category "c" + (i + 1) with number i + 1, so the words map in order to c1, c2,
     * c3, c4.
     */
    private static List<Card> words(String... words) {
        Card[] cards = new Card[words.length];
        for (int i = 0; i < words.length; i++) {
            cards[i] = new Card(new Category("c" + (i + 1), i + 1, 1), words[i]);
        }
        return Arrays.asList(cards);
    }

    @Test
    public void roundIsScoredFromTheWordsAndTheRejections() throws Exception {
        ActivePlayer.getInstance().setProfile(new PlayerProfile());
        LivePlayer ana = new LivePlayer(port, handshake("Ana"));
        SessionController session = new SessionController(null);
        JsonProtocolHandler handler = new JsonProtocolHandler();
        handler.setListener(session);
        // The handler reads straight from Ana's socket; close does nothing, so the socket stays
        // with Ana's LivePlayer.
        handler.setSession(new LineReader() {
            @Override
            public String readLine() throws java.io.IOException {
                return ana.in.readLine();
            }

            @Override
            public void close() {
            }
        });
        GameManager room = session.getRoom();
        // Ana's id is taken from the room held by the session.
        int anaId = room.getCurrentPlayer().getId();

        LivePlayer beto = new LivePlayer(port, handshake("Beto"));
        // Beto's id is the roundId field of the JSON after the four-character CLCX prefix.
        int betoId = new com.google.gson.Gson().fromJson(beto.readUntil("CLCX").substring(4), app.game.GameResponse.class).getRoundId();
        String start = beto.readUntil("STAR");
        // The letter is the character at index 5 of the STAR line; other is z, or y when the
        // letter is z, so it never matches the round's letter.
        String letter = start.substring(5, 6).toLowerCase();
        String other = letter.equals("z") ? "y" : "z";

        // Ana's third word starts with the other letter; Beto leaves c1 empty and writes c2 in
        // capitals with a trailing space.
        ana.out.println(JsonProtocolHandler.encodeScores(anaId, words(letter + "ana", letter + "oso", other + "ote", letter + "aro")));
        beto.out.println(JsonProtocolHandler.encodeScores(betoId, words("", letter.toUpperCase() + "OSO ", letter + "ivo", letter + "ino")));
        // The rejection votes are sent only after Beto has read the SDEL line.
        beto.readUntil("SDEL");
        // Both reject Beto's fourth word: a majority of the two players of the round.
        ana.out.println(JsonProtocolHandler.encodeNewReview(anaId, betoId, new Category("c4", 4, 1)));
        beto.out.println(JsonProtocolHandler.encodeNewReview(betoId, betoId, new Category("c4", 4, 1)));
        ana.out.println(JsonProtocolHandler.encodeSale(anaId));
        beto.out.println(JsonProtocolHandler.encodeSale(betoId));

        String line;
        // Every line before PUNR goes to the handler; the PUNR line itself is handled after the
        // loop, so the scores are applied last.
        while (!(line = ana.in.readLine()).startsWith("PUNR")) {
            handler.handleMessage(line);
        }
        handler.handleMessage(line);

        // Ana gets 10 for the only c1 word, 5 for the c2 word shared with "OSO ", 0 for the
        // wrong-letter c3 word and 10 for c4. Beto gets 0 for the empty c1, 5 for c2, 10 for c3
        // and 0 for the rejected c4.
        assertEquals(10 + 5 + 0 + 10, room.players.get(anaId).roundScore);
        assertEquals(0 + 5 + 10 + 0, room.players.get(betoId).roundScore);
        assertTrue(room.allAnswered());
        // 2 matches the two reviews sent for Beto's c4.
        assertEquals(2, room.players.get(betoId).countAnswers(new Category("c4", 4, 1)));
    }
}
