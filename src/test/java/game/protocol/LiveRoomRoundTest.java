package game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import app.game.Card;
import app.game.GameManager;
import app.game.PlayerProfile;
import app.model.Category;
import app.session.SessionController;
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

    static class Client {
        final SSLSocket socket;
        final BufferedReader in;
        final PrintStream out;

        Client(int port, String name) throws Exception {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream("src/main/res/raw/cliente_keystore"), new char[]{});
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(new FileInputStream("src/main/res/raw/cliente_truststore"), new char[]{});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, new char[]{});
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            socket = (SSLSocket) context.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), port);
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
            out.println("{\"n\":\"" + name + "\",\"v\":1,\"iid\":1,\"o\":true}");
        }

        String readUntil(String tag) throws Exception {
            String line;
            while (!(line = in.readLine()).startsWith(tag)) {
            }
            return line;
        }
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("valdelia.live.countdown", "0");
        server = new LiveRoomServer();
        port = server.start(0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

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
        Client ana = new Client(port, "Ana");
        SessionController session = new SessionController(null);
        JsonProtocolHandler handler = new JsonProtocolHandler();
        handler.setListener(session);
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
        int anaId = room.getCurrentPlayer().getId();

        Client beto = new Client(port, "Beto");
        int betoId = new com.google.gson.Gson().fromJson(beto.readUntil("CLCX").substring(4), app.game.GameResponse.class).getRoundId();
        ana.out.println(JsonProtocolHandler.encodeEstimate(anaId, -1));
        String start = beto.readUntil("STAR");
        String letter = start.substring(5, 6).toLowerCase();
        String other = letter.equals("z") ? "y" : "z";

        ana.out.println(JsonProtocolHandler.encodeScores(anaId, words(letter + "ana", letter + "oso", other + "ote", letter + "aro")));
        beto.out.println(JsonProtocolHandler.encodeScores(betoId, words("", letter.toUpperCase() + "OSO ", letter + "ivo", letter + "ino")));
        beto.readUntil("SDEL");
        // Both reject Beto's fourth word: a majority of the two players of the round.
        ana.out.println(JsonProtocolHandler.encodeNewReview(anaId, betoId, new Category("c4", 4, 1)));
        beto.out.println(JsonProtocolHandler.encodeNewReview(betoId, betoId, new Category("c4", 4, 1)));
        ana.out.println(JsonProtocolHandler.encodeSale(anaId));
        beto.out.println(JsonProtocolHandler.encodeSale(betoId));

        String line;
        while (!(line = ana.in.readLine()).startsWith("PUNR")) {
            handler.handleMessage(line);
        }
        handler.handleMessage(line);

        assertEquals(10 + 5 + 0 + 10, room.players.get(anaId).roundScore);
        assertEquals(0 + 5 + 10 + 0, room.players.get(betoId).roundScore);
        assertTrue(room.allAnswered());
        assertEquals(2, room.players.get(betoId).countAnswers(new Category("c4", 4, 1)));
    }
}
