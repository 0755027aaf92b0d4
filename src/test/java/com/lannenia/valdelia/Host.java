package com.lannenia.valdelia;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.gson.Gson;
import com.lannenia.valdelia.live.services.LiveService;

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

import connection.PlayedState;
import standin.GameApiServer;
import standin.LiveRoomServer;

/**
 * What the app finds on the machine it runs on: the stand-in servers on loopback with the app
 * pointed at them (valdelia.server.url for the game API, which lists the live room server at
 * valdelia.live.port), its in-process services bound as the system binds them, and sounds that
 * play. The app reads its server setting once (AppConfig), so the servers start once and stay
 * up; the tests that use them run in the NATIVE graphics sandbox, where nothing has read the
 * setting before.
 */
public final class Host {

    /**
     * Set once by start and shared by every test; restartApi replaces api on the same port.
     */
    public static GameApiServer api;
    public static LiveRoomServer live;
    public static LiveService liveService;

    public static synchronized GameApiServer start() throws Exception {
        // Only the first call creates the servers and sets the properties. Later calls reuse them,
        // since the app reads its server setting once.
        if (api == null) {
            // A room counts down 5 s once a player enters it.
            System.setProperty("valdelia.live.countdown", "5");
            live = new LiveRoomServer();
            // Port 0 takes any free port. The live server starts first because GameApiServer.start
            // is given it, and its port must be known before the property is set.
            System.setProperty("valdelia.live.port", String.valueOf(live.start(0)));
            api = GameApiServer.start(0, live);
            System.setProperty("valdelia.server.url", "https://127.0.0.1:" + api.getPort());
        }
        // This and the bindings run on every call, not only the first, so each test's application
        // gets them. Robolectric's media player needs media info for a source, and this gives
        // every source one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        bind(ComService.class);
        liveService = (LiveService) bind(LiveService.class);
        return api;
    }

    /**
     * The API server restarts on its port and has forgotten every session, as a real one can.
     */
    public static synchronized void restartApi() throws Exception {
        // The port is kept because the app read the URL once and keeps calling it.
        int port = api.getPort();
        api.stop();
        api = GameApiServer.start(port, live);
    }

    /**
     * Runs the main looper while the servers answer, until the condition holds (10 s at most).
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 50 ms of main-looper work, then sleeps 10 ms so the server threads can
        // answer. After 10 s it stops and returns the condition's last value instead of throwing.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Taps the view showing this text, or the nearest of its parents that takes taps.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        // A text found nowhere under the root makes find return null, and this loop then throws
        // NullPointerException.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth first, and the first exact match of the whole text wins, hidden views included.
     * Returns null when nothing matches.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every view of this type under the root, the root included, in layout order.
     */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        // Pre-order, so a parent comes before its children.
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * The texts of every text view under the root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Runs an API call of the app and waits for its answer; a failure fails the test.
     */
    public static <T> T await(Consumer<HttpRequestTask.HttpCallback<T>> call) throws InterruptedException {
        // A list as holder, because the callback inside the lambda cannot assign a local.
        List<T> answer = new ArrayList<>();
        call.accept(new HttpRequestTask.HttpCallback<T>() {
            public void onSuccess(T value) { answer.add(value); }
            public void onFailure(String result, Exception exception) { throw new AssertionError(result, exception); }
        });
        // Waits at most 10 s; only the first answer counts.
        if (!idleUntil(() -> !answer.isEmpty())) {
            throw new AssertionError("no answer");
        }
        return answer.get(0);
    }

    /**
     * A new player of this name logs in; the app keeps him as its player.
     */
    public static Player login(String name) throws InterruptedException {
        // Clears the id and accounts of the stored player so the server takes him as new, and
        // returns that same object.
        Player me = GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication());
        me.setId(null);
        me.getAccounts().clear();
        me.setName(name);
        ApiResponse response = await(cb -> LoginApi.getInstance().login(RuntimeEnvironment.getApplication(), me, cb));
        // Result code 1 is the only one taken as success.
        if (response.getResultCode() != 1) {
            throw new AssertionError("login answered " + response.getResultCode());
        }
        return me;
    }

    /**
     * The player plays a challenge of his own, with this word for a dessert, and corrects it: the
     * stand-in scores it (10 points when it stands).
     */
    public static void playChallenge(Player player, String word) throws InterruptedException {
        Game game = new Game();
        game.setOwner(player);
        game.addPlayer(player);
        game.setMissingPlayers(0);
        game.setRoundCount(1);
        // The letter is the word's first character upper-cased, so an empty word throws here.
        game.setLetters(word.substring(0, 1).toUpperCase());
        game.setLanguage(new Language("Español", 1, null, true, "es"));
        game.setCategories(Collections.singletonList(new Category("Postre", null, 1)));
        game.setConnection(new PlayedState());
        play(game, word);
        // Comes after play, which added the round that the submission is built from.
        ChallengeService.getInstance().sendCorrection(RuntimeEnvironment.getApplication(), game.buildSubmission(player));
    }

    /** The current player's round of the game's letter with this word in its first category, uploaded; the server id. */
    public static long play(Game game, String word) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Game2 round = new Game2();
        round.setName(game.getLetters());
        round.setHost(GameApi.getInstance().getCurrentPlayer(app));
        // Gson quotes and escapes the word so it can be spliced into the JSON, where it is written
        // under both pe and pf.
        String typed = new Gson().toJson(word);
        Table answer = new Gson().fromJson("{\"pe\":" + typed + ",\"pf\":" + typed + ",\"cs\":[]}", Table.class);
        answer.setCategory(game.getCategories().get(0));
        round.putTable(game.getCategories().get(0), answer);
        game.addRound(round);
        RoomInfo[] sent = await(cb -> ChallengeService.getInstance().uploadChallenges(app, Collections.singletonList(game), cb));
        // Only the first answer is checked; status 1 is taken as accepted.
        if (sent[0].getStatus() != 1) {
            throw new AssertionError("upload answered " + sent[0].getStatus());
        }
        return sent[0].getId();
    }

    /** The shown clock of a word board, which is its stop button; null while none shows. */
    public static TextView clock(View board) {
        for (TextView view : all(board, TextView.class)) {
            // Minutes and seconds, such as "1:05" or "12:30", and only while shown, so a hidden
            // clock is passed over.
            if (view.getText().toString().matches("\\d+:\\d\\d") && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static Service bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // The binder is registered for this exact intent, so when the app binds with it, it gets
        // this service as if from the system.
        Service service = Robolectric.buildService(type, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    /**
     * Another phone in a live room stand-in: the app's client key and trust stores, its handshake
     * line, and the room's lines as they come.
     */
    public static class LivePlayer {
        public final BufferedReader in;
        public final PrintStream out;
        private final SSLSocket socket;

        public LivePlayer(int port, String handshake) throws Exception {
            // The path is relative to the working directory, so the tests must run from the module
            // directory.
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
            // A read blocks at most 15 s and then throws, so a silent room fails the test instead
            // of hanging.
            socket.setSoTimeout(15000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Autoflush, so println sends the handshake at once.
            out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
            out.println(handshake);
        }

        /** In the stand-in of Host.start. */
        public LivePlayer(String handshake) throws Exception {
            // Null before Host.start has set the property, and unboxing it then throws
            // NullPointerException.
            this(Integer.getInteger("valdelia.live.port"), handshake);
        }

        public String readUntil(String tag) throws Exception {
            String line;
            // Discards lines until one starts with the tag. At end of stream readLine returns null
            // and this throws NullPointerException.
            while (!(line = in.readLine()).startsWith(tag)) {
            }
            return line;
        }

        public void close() throws Exception {
            socket.close();
        }
    }
}
