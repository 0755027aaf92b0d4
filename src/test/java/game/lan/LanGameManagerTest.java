/*
 * Robolectric tests of a LAN game on loopback: Wi-Fi is made to report the loopback address, the
 * host's server starts, and JuegoActivity opens with the host's own client joined. In the round
 * with a joiner, a WifiClient connects with a dynamic proxy as its listener that answers the
 * handshake and records every other callback in a queue, and the test drives the manager's
 * countdown and scoring while reading those callbacks in order through next. Both tests share the
 * LanGameManager singleton, which tearDown disconnects.
 */
package game.lan;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import app.core.FileUtils;
import app.model.Category;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.lan.activities.JuegoActivity;
import game.protocol.BaseProtocol;
import game.protocol.TextGameListener;
import game.protocol.TextProtocolHandler;
import io.LineReader;
import wifi.WifiClient;

/**
 * A LAN round on this machine: the host's game screen runs the Wi-Fi room and plays through its
 * own client; a second phone joins it as the app's client does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
// The manager's game stays started after a countdown, so the round with a joiner is played first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanGameManagerTest {

    /**
     * The same singleton for every test, so state left by one is seen by the next.
     */
    private final LanGameManager lan = LanGameManager.getInstance();
    /**
     * Filled by the joiner's listener as messages arrive and drained only by next.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private WifiClient beto;

    @After
    public void tearDown() {
        if (beto != null) {
            beto.stop();
        }
        lan.disconnect();
    }

    @Test
    public void theRoomLeftDuringTheCountdownOpensNoBoard() throws Exception {
        // The test passes if idling past the board's due time throws nothing.
        ActivityController<JuegoActivity> room = openRoom();
        lan.startCountdown();
        lan.disconnect();
        room.pause().stop().destroy();

        // The board's opening, due 4 s after the letter, finds no room to send to.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void theHostScoresARoundPlayedWithAJoiner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        View window = openRoom().get().getWindow().getDecorView();

        // Points at loopback, where openRoom's server listens.
        beto = new WifiClient(app, "127.0.0.1");
        ((TextProtocolHandler) beto.getHandler()).setListener((TextGameListener) Proxy.newProxyInstance(
                TextGameListener.class.getClassLoader(), new Class<?>[]{TextGameListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setSession")) {
                        // The app's handshake: protocol version, the room's two answers, the player.
                        LineReader reader = (LineReader) args[0];
                        beto.send(String.valueOf(BaseProtocol.getProtocolVersion()));
                        reader.readLine();
                        reader.readLine();
                        beto.send("{\"n\":\"Beto\",\"sessionId\":\"x\",\"p\":0,\"g\":0,\"f\":\"\"}");
                    } else {
                        // Each callback is kept as its name followed by its arguments, so next can
                        // match on the name prefix.
                        heard.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                }));
        beto.start();
        // Two players: the host's own client named Ana, and Beto.
        assertTrue(Host.idleUntil(() -> lan.getPlayers().size() == 2));
        // The host's lobby lists both players inside the window.
        assertTrue(Host.idleUntil(() -> Host.find(window, "Beto") != null));
        for (String name : new String[]{"Ana", "Beto"}) {
            View row = Host.find(window, name);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            // The row's bottom must be within the window: at xhdpi the 800 dp window is 1600 px
            // tall, so a 100 px row starting at 1500 still passes.
            assertTrue(name + " at " + at[1], at[1] + row.getHeight() <= window.getHeight());
        }
        // Strips the leading name and bracket and the closing bracket to leave the JSON that
        // carries the joiner's id.
        String betoId = new JSONObject(next("onAid").replaceAll("^onAid\\[|\\]$", "")).getString("id");

        // The host's play button: the letter, then the board opens 4 s later; its stop ends the round.
        lan.startCountdown();
        // Each next drops whatever comes before the named callback, so these must follow the order
        // in which the server sends them.
        next("onStart");
        next("onOpen");
        lan.finishCountdown();
        next("onTimerMessage");
        Map<Category, String> words = new HashMap<>();
        for (Category category : lan.getCategories()) {
            // Every category gets the round letter plus "x", so each word starts with the letter;
            // two categories at 10 each give the 20 expected.
            words.put(category, lan.game.getLetter() + "x");
        }
        // The joiner hands in its words and accepts the answers, as its game screen does.
        beto.send(TextProtocolHandler.encodeCategoryMap(betoId, words));
        // Scoring starts only after the joiner's words have reached the host.
        assertTrue(Host.idleUntil(() -> lan.allPlayersReady()));
        lan.startScoring();
        beto.send(TextProtocolHandler.encodeApprove(betoId));

        String result = next("onGameResult");
        assertTrue(Host.idleUntil(() -> lan.game.isRoundScored()));
        // Both of the joiner's words start with the letter and no one else wrote them.
        assertTrue(result, result.contains(betoId + "=20"));
    }

    /** The host's room on this machine, with the host's own client in it, on the host's game screen. */
    private ActivityController<JuegoActivity> openRoom() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The shadow Wi-Fi reports the loopback address, so the room is served on this machine.
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ActivePlayer.getInstance().setName("Ana");
        // The categories the home screen writes for a new player.
        FileUtils.writeLines(app, ActivePlayer.CATEGORIES_FILE, Arrays.asList(new Category("Animales", null, null),
                new Category("Países", null, null)));
        lan.setContext(app);
        // The server is started before the screen is built, and the wait below needs the host's
        // own client to have joined.
        lan.startWifiServer();
        ActivityController<JuegoActivity> room = Robolectric.buildActivity(JuegoActivity.class).setup();
        assertTrue(Host.idleUntil(() -> lan.getPlayers().size() == 1));
        return room;
    }

    private String next(String name) throws InterruptedException {
        // Up to 100 rounds, each waiting up to 100 ms for a message and then moving the looper 100
        // ms, about 10 s in all; non-matching messages are discarded.
        for (int i = 0; i < 100; i++) {
            String message = heard.poll(100, TimeUnit.MILLISECONDS);
            if (message != null && message.startsWith(name)) {
                return message;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError(name + " never came");
    }
}
