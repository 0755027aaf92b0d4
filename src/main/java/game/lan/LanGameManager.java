/*
 * Runs one networked word-game session on an Android device, either as host (a server plus a local
 * client joining it) or as a plain client, over Wi‑Fi or Bluetooth. UI commands call the public
 * methods, which update the shared GameState and the int state and then send encoded text messages
 * through the connection. Incoming messages reach the messageHandler callbacks, which change the
 * same GameState on the network thread and post view work to the main looper. On the host,
 * joinHandler runs each client's handshake and admission. A JuegoActivity must be attached before
 * the timer-driven paths run, and every connection error goes through disconnectListener, which
 * tears the session down.
 */
package game.lan;

import app.game2.ClientException;
import app.game2.GameState;
import app.game2.GameTimer;
import app.game2.MedalDialog;
import app.game2.PlayerScore;

import actions.ActionIds;
import actions.Actions;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import app.bluetooth.BluetoothClient;
import app.bluetooth.BluetoothServer;
import app.bluetooth.BluetoothSessionClient;
import app.core.FileUtils;
import app.model.Category;
import app.model.Player;
import app.net.ClientHandler;
import app.net.ConnectionListener;
import app.net.SocketClient;
import app.net.SocketServer;
import app.round.RoundView;
import app.service.GameApi;
import app.valdelia.dialog.CustomTimerDialog;
import app.valdelia.dialog.GameView;
import app.view.settings.LobbyView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.lan.activities.ConfiguracionLanActivity;
import com.lannenia.valdelia.lan.activities.JuegoActivity;
import com.lannenia.valdelia.lan.view.puntajesRonda.RoundScoresLayout;
import com.lannenia.valdelia.lan.view.sorteo.SorteoLetterView;
import com.lannenia.valdelia.view.commons.ToastHelper;

import io.LineReader;
import io.LineWriter;

import game.protocol.BaseProtocol;
import game.protocol.ExtendedListener;
import game.protocol.TextGameListener;
import game.protocol.TextProtocolHandler;
import game.victory.LetterVictory;
import game.victory.PointsVictory;
import game.victory.VictoryCondition;

import wifi.ServerAnnouncer;
import wifi.WifiClient;
import wifi.WifiServer;

import medals.FastMedal;
import medals.Medal;

import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import modes.ClientMode;
import modes.ConnectionMode;
import modes.ServerMode;

/**
 * One process-wide object obtained through getInstance, so its fields outlive individual
 * activities; connection and server references stay set until disconnect clears them.
 */
public class LanGameManager extends BaseGameManager {
    /**
     * Null whenever no game screen is attached; almost every UI step checks it and returns early
     * rather than failing.
     */
    private JuegoActivity activity;
    /**
     * Set by one of the start*Mode or start*Client methods; isHost, isServerRunning and reconnect
     * treat null as a connection error.
     */
    private ConnectionMode connectionMode;
    /**
     * Non-null only while hosting; connectAsClient clears it, and disconnect stops it and also
     * stops the announcer thread.
     */
    private SocketServer server;
    /**
     * The outgoing channel; on the host it is the local client connected to the own server, and
     * the handlers check whether a sender id equals the active player's id, so own messages are
     * processed on their return as well.
     */
    private SocketClient connection;
    /**
     * Created by attachActivity; setGameState(GAME), finishCountdown and the timer handlers use it
     * without a null check, so they rely on an activity having been attached first.
     */
    private GameTimer countdown;
    /**
     * Holds one of the Actions screen constants; it is written from network callbacks and from the
     * UI thread, and handlers read it to drop round messages while in LOBBY.
     */
    private int state;
    /**
     * Created only in the constructor and reset in place by disconnect, so views holding it keep
     * seeing the current players, categories, time and victory condition.
     */
    public GameState game;
    /**
     * Bound to the main looper; network callbacks post all view updates and Toasts through it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * The ServerAnnouncer started by startWifiServer; stopServerThread only interrupts it and
     * keeps the reference.
     */
    private Thread serverThread;
    private static LanGameManager instance;

    /**
     * Starts with the application context; setContext can replace it later, and all preference and
     * resource lookups use whichever is current.
     */
    private LanGameManager() {
        this.game = new GameState();
        this.context = ValdeLiaApp.getAppContext();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LanGameManager getInstance() {
        if (instance == null)
            instance = new LanGameManager();
        return instance;
    }

    //region Recursos compartidos
    public Collection<PlayerScore> getPlayers() {
        // Returns the live values view of the players map, so it changes as players join or are
        // removed.
        return game.players.values();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Readiness here means every player's words for the round have arrived, as reported by
     * allWordsReceived.
     */
    public boolean allPlayersReady() {
        return game.allWordsReceived();
    }

    public int getState() {
        return state;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setCategories(List<Category> categories) {
        game.categories = categories;
    }

    public List<Category> getCategories() {
        return game.categories;
    }

    public int getTime() {
        return game.time;
    }

    /**
     * Both a connection object and its own connected flag are required; disconnect nulls the
     * reference, so this is false afterwards.
     */
    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }
    //endregion

    //region Inicialización, parada y limpieza de variables del juego
    public void startWifiServer() {
        // The WifiServer is paired with a WifiClient aimed at "localhost", so the hosting device
        // also joins its own room as a player.
        connectionMode = new ServerMode(this, new WifiServer(), new WifiClient(context, "localhost"));
        // Interrupts any earlier announcer before replacing the reference, so repeated calls do
        // not leave an older one running uninterrupted.
        stopServerThread();
        // The announcer is given the device's Wi‑Fi address from getLocalIpAddress and the active
        // player's name.
        serverThread = new ServerAnnouncer(getLocalIpAddress(ValdeLiaApp.getAppContext()), ActivePlayer.getInstance().getName());
        serverThread.start();
    }

    public void startBluetoothMode() {
        BluetoothServer bluetoothServer = new BluetoothServer();
        // The session client receives the same BluetoothServer instance that the server mode uses,
        // tying the host's own player to its server.
        connectionMode = new ServerMode(this, bluetoothServer, new BluetoothSessionClient(context, bluetoothServer));
    }

    /**
     * Client mode connects to the host address stored on ActivePlayer.
     */
    public void startWifiClient() {
        // TODO agregar puertoServidor al cliente
        connectionMode = new ClientMode(this, new WifiClient(context, ActivePlayer.getInstance().getHost()));
    }

    public void startBluetoothClient() {
        connectionMode = new ClientMode(this, new BluetoothClient(context));
    }

    /**
     * Clearing server marks this device as non-hosting for disconnect; scores are reset and both
     * listeners are attached before start so no early message or error is missed.
     */
    public void connectAsClient(SocketClient client) {
        server = null;
        connection = client;
        game.resetScores();
        ((TextProtocolHandler)client.getHandler()).setListener(messageHandler);
        client.setListener(disconnectListener);
        try {
            // On a start failure the player sees an alert, disconnect resets everything (including
            // activity.resetGame) and the activity is finished.
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            Context context = ValdeLiaApp.getInstance().getApplicationContext();
            if (context != null) {
                ToastHelper.showAlert(context, context.getResources().getString(R.string.client_err_connect));
            }
            disconnect();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Host start: choose the victory condition, register joinHandler, start the server, load
     * categories, and only then start the local client, so that when it joins, joinHandler already
     * has the categories, timer and victory condition to send it.
     */
    public void startServer(SocketServer server, SocketClient client) {
        this.server = server;
        this.connection = client;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "x" is the value this code uses for no stored session; clearSession and the
        // final round write it back.
        String sessionId = settings.getString("sessionId", "x");
        game.resetScores();
        // With a stored session the saved victory condition is restored, falling back to
        // LetterVictory when restore returns null; without one, a new PointsVictory(400) is used.
        if (!"x".equals(sessionId)) {
            VictoryCondition previous = VictoryCondition.restore(context, game);
            if (null == previous) {
                previous = new LetterVictory();
            }
            game.setVictory(previous);
        } else {
            game.setVictory(new PointsVictory(400));
        }
        // joinHandler must be registered before start so the first connecting client already gets
        // the handshake and admission callbacks.
        server.addMessageHandler(joinHandler);
        server.setListener(disconnectListener);
        try {
            // If the server fails to start, the alert uses the sala_error_id text and disconnect
            // runs, but execution still continues into the category load and client start below.
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            Context context = ValdeLiaApp.getInstance().getApplicationContext();
            if (context != null) {
                ToastHelper.showAlert(context, context.getResources().getString(R.string.sala_error_id));
            }
            disconnect();
            if (activity != null) {
                activity.finish();
            }
        }
        // Categories are read before the local client starts so the list joinHandler sends to
        // every joiner, including the host's own client, is the file's.
        try {
            game.categories = FileUtils.readLines(context, ActivePlayer.CATEGORIES_FILE);
        } catch (FileNotFoundException e) {
            // se mantienen las categorías actuales
        }
        ((TextProtocolHandler)client.getHandler()).setListener(messageHandler);
        client.setListener(disconnectListener);
        try {
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            Context context = ValdeLiaApp.getInstance().getApplicationContext();
            if (context != null) {
                ToastHelper.showAlert(context, context.getResources().getString(R.string.client_err_connect));
            }
            disconnect();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Teardown order: cancel the timer, stop the client, stop the server and announcer, reset the
     * model, drop references, clear the player id, then let the activity reset its game.
     */
    public void disconnect() {
        // The resource steps check for null, so a second call only repeats the model reset, the id
        // clear and the activity reset.
        if (countdown != null)
            countdown.cancelTimer();
        if (connection != null)
            connection.stop();
        if (server != null) {
            server.stop();
            stopServerThread();
        }
        game.reset();
        server = null;
        connection = null;
        // An empty id makes sendPendingState and resumeSession return immediately until onAid
        // assigns a new one.
        ActivePlayer.getInstance().setId("");
        if (activity != null) {
            activity.resetGame();
        }
    }

    /**
     * Interrupting only sets a flag the announcer thread must observe; a thread whose flag is
     * already set is skipped and the reference is kept.
     */
    protected void stopServerThread() {
        Log.d("stopSalaServer", "stopSalaServer");
        if (serverThread != null && !serverThread.isInterrupted()) {
            serverThread.interrupt();
            Log.d("stopSalaServer", "stopSalaServer if");
        }
    }
    //endregion

    //region Status del servidor
    public boolean isServerRunning() {
        // Without a connection mode this goes through the error path: onError(null) posts a
        // disconnect and finishes the activity with the generic message, and false is returned.
        if (connectionMode == null) {
            disconnectListener.onError(null);
            return false;
        }
        return connectionMode.isServerRunning();
    }

    /**
     * Same null handling as isServerRunning; otherwise the answer comes from the mode (ServerMode
     * for the start*Server methods, ClientMode for the client ones).
     */
    public boolean isHost() {
        if (connectionMode == null) {
            disconnectListener.onError(null);
            return false;
        }
        return connectionMode.isHost();
    }
    //endregion

    public int getAvatarResource(int item) {
        int id;
        if (item >= avatarIds.length) {
            id = avatarIds[0];
        } else {
            id = avatarIds[item];
        }
        return id;
    }

    //region gestion de activity
    public void detachActivity(Activity activity) {
        if (this.activity == activity)
            this.activity = null;
    }

    /**
     * Attaching also rebuilds the countdown through GameTimer.getInstance, with callbacks that act
     * on whichever activity is attached when they fire.
     */
    public void attachActivity(JuegoActivity activity) {
        this.activity = activity;
        createCountdown(activity.getApplicationContext());
    }
    //endregion

    //region Comandos desde la interfaz de usuario
    public void sendLobbyState() {
        setGameState(Actions.LOBBY);
        if (connection != null)
            connection.send(TextProtocolHandler.encodeSale(ActivePlayer.getInstance().getId()));
    }

    /**
     * Called when the local timer runs out: broadcasts a TimerCancel (handled by onTimerCancel on
     * every device), moves to ROUND, and copies the words typed in the GameView into the own
     * PlayerScore.
     */
    public void sendRoundWords() {
        if (connection != null)
            connection.send(TextProtocolHandler.encodeTimerCancel(ActivePlayer.getInstance().getId()));
        setGameState(Actions.ROUND);
        if (activity == null) return;
        GameView view = (GameView)activity.getView(Actions.GAME);
        PlayerScore score = game.players.get(ActivePlayer.getInstance().getId());
        if (score != null) {
            score.categoryResults = view.getPalabras();
        }
    }

    /**
     * Used when the player ends the round early through finishCountdown: sends a TimerMessage,
     * which onTimerMessage answers by giving the sender a FastMedal, then stores the own words
     * like sendRoundWords.
     */
    public void sendRoundResults() {
        connection.send(TextProtocolHandler.encodeTimerMessage(ActivePlayer.getInstance().getId()));
        setGameState(Actions.ROUND);
        if (activity == null) return;
        GameView view = (GameView)activity.getView(Actions.GAME);
        PlayerScore score = game.players.get(ActivePlayer.getInstance().getId());
        if (score != null) {
            score.categoryResults = view.getPalabras();
        }
    }

    /**
     * The state is always stored, even with no activity, so reconnect can later re-apply it; each
     * branch switches the activity's screen and then refreshes the matching view if it exists.
     */
    public void setGameState(int state) {
        this.state = state;
        if (activity == null) return;
        if (state == Actions.GAME) {
            activity.setState(state);
            GameView gameView = (GameView)activity.getView(state);
            if (gameView != null) {
                gameView.onShown();
            }
            // The countdown exists here because activity is only set by attachActivity, which
            // creates it; the round length comes from game.time, which onTimer updates.
            countdown.startTimer(game.time);
        } else if (state == Actions.DRAW){
            activity.setState(state);
            SorteoLetterView learView = (SorteoLetterView)activity.getView(state);
            if (learView != null) {
                // The draw view begins its letter animation here; onOpen later asks it to stop.
                learView.startRound(0, 0);
            }
        } else if (state == Actions.ROUND){
            activity.setState(state);
            RoundView roundView = (RoundView)activity.getView(state);
            if (roundView != null) {
                roundView.refresh();
            }
        } else if (state == Actions.SCORES){
            activity.setState(state);
            RoundScoresLayout roundScoreView = (RoundScoresLayout)activity.getView(state);
            if (roundScoreView != null) {
                roundScoreView.refresh();
            }
        } else if (state == Actions.LOBBY){
            activity.setState(state);
            LobbyView lobbyView = (LobbyView)activity.getView(Actions.LOBBY);
            if (lobbyView != null) {
                lobbyView.refresh();
            }
        } else {
            activity.setState(state);
        }
    }

    /**
     * When disconnected, the mode is asked to connect again (a missing mode takes the error path);
     * when still connected, the current state is re-applied to rebuild the visible screen, for
     * example after the activity was recreated.
     */
    public void reconnect() {
        if (!isConnected()) {
            if (connectionMode == null) {
                disconnectListener.onError(null);
                return;
            }
            connectionMode.connect();
        } else {
            setGameState(state);
        }
    }

    /**
     * Without an attached activity there is nothing to launch from, so nothing happens.
     */
    public void openLanSettings() {
        if (activity == null) return;
        Intent intent = new Intent(activity, ConfiguracionLanActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Switches to SCORES locally and broadcasts an Approve; on the host, onApprove tallies the
     * round once everyone has approved.
     */
    public void startScoring() {
        setGameState(Actions.SCORES);
        if (connection != null)
            connection.send(TextProtocolHandler.encodeApprove(ActivePlayer.getInstance().getId()));
    }

    /**
     * Stops the local timer before sending, so the early end is not followed by the timer's own
     * onFinished path.
     */
    public void finishCountdown() {
        countdown.finishTimer();
        sendRoundResults();
    }

    /**
     * OldReview makes each receiver remove the word from this player's votes for the category
     * (onOldReview); sendWordAnswer is the matching add.
     */
    public void sendPlayerAnswer(String word, Category category) {
        if (connection != null)
            connection.send(TextProtocolHandler.encodeOldReview(ActivePlayer.getInstance().getId(), word, category));
    }

    /**
     * NewReview makes each receiver add the word to this player's votes for the category
     * (onNewReview).
     */
    public void sendWordAnswer(String word, Category category) {
        if (connection != null)
            connection.send(TextProtocolHandler.encodeNewReview(ActivePlayer.getInstance().getId(), word, category));
    }

    /**
     * Host-side round start. On the first round the game is marked started, the current time in
     * milliseconds is sent as the new session id (receivers store it in onStart) and the victory
     * condition is saved; later rounds send an empty timestamp and false.
     */
    public void startCountdown() {
        boolean isStart;
        String timestamp;
        if (!game.hasStarted()) {
            game.markStarted();
            isStart = true;
            timestamp = Long.toString(System.currentTimeMillis());
            game.getVictory().save(context, game);
        } else {
            isStart = false;
            timestamp = "";
        }
        // The drawn letter travels in the Start message; connection is used here without a null
        // check.
        connection.send(TextProtocolHandler.encodeStart(game.drawLetter(), isStart, timestamp));
        // Interval and duration are both 4000 ms, so onTick does nothing useful and onFinish fires
        // once, four seconds later, broadcasting Open to end the letter draw.
        new CountDownTimer(4000, 4000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // The connection may have been cleared by disconnect during those four seconds,
                // hence the check.
                if (connection != null)
                    connection.send(TextProtocolHandler.encodeOpen());
            }
        }.start();
    }

    /**
     * Broadcasts an Estimate with the own id; receivers store the status in onEstimate and refresh
     * the lobby.
     */
    public void sendGameStatus(int statusValue) {
        if (connection == null) return;
        connection.send(TextProtocolHandler.encodeEstimate(ActivePlayer.getInstance().getId(), statusValue));
    }

    /**
     * Needs an id assigned by onAid; announces this player as STATUS_ACTIVE.
     */
    public void sendPendingState() {
        if ("".equals(ActivePlayer.getInstance().getId())) {
            return;
        }
        sendGameStatus(PlayerScore.STATUS_ACTIVE);
    }

    /**
     * Sends STATUS_DISCONNECTED only when the local record shows this player as STATUS_ACTIVE, so
     * a repeated call after the status changed sends nothing.
     */
    public void resumeSession() {
        if ("".equals(ActivePlayer.getInstance().getId())) {
            return;
        }
        PlayerScore score = game.players.get(ActivePlayer.getInstance().getId());
        if (score != null && score.getStatus() == PlayerScore.STATUS_ACTIVE) {
            sendGameStatus(PlayerScore.STATUS_DISCONNECTED);
        }
    }

    /**
     * Loads the persisted session id into the model, falling back to "x" when none was stored.
     */
    public void restoreSession(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        game.setSessionId(settings.getString("sessionId", "x"));
    }

    /**
     * Writes "x" and zeroes puntos and ganador, the values setSession later sends as p and g, so
     * the next join starts from zero points and wins; commit writes synchronously.
     */
    public void clearSession(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sessionId", "x");
        editor.putInt("puntos", 0);
        editor.putInt("ganador", 0);
        editor.commit();
        game.setSessionId("x");
    }

    /**
     * Returns null on devices without a Bluetooth adapter instead of failing.
     */
    public String getBluetoothName() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            return null;
        }
        return mBtAdapter.getName();
    }

    /**
     * Draws a uniform index in [0, avatarIds.length), 0 to 7 with eight avatars, and broadcasts it
     * as card info; onCardInfo passes it to the lobby view.
     */
    public void sendRandomLetter() {
        Random gen = new Random();
        int id = gen.nextInt(avatarIds.length);
        connection.send(TextProtocolHandler.encodeCardInfo(id));
    }

    /**
     * Host-side push of changed settings: returns to the lobby first, then sends only the selected
     * items through a connection that must be non-null.
     */
    public void sendUpdates(boolean sendCategories, boolean sendTimer, boolean sendVictory) {
        setGameState(Actions.LOBBY);
        if (sendCategories)
            connection.send(TextProtocolHandler.encodeCategories(game.categories));
        if (sendTimer)
            connection.send(TextProtocolHandler.encodeTimer(game.time));
        if (sendVictory) {
           // The victory condition is sent as its type plus its progress text, which onVictory on
           // non-hosts turns back into a VictoryCondition.
           connection.send(TextProtocolHandler.encodeVictory(game.getVictory().getType(), game.getVictory().getProgressText(game)));
        }
    }
    //endregion

    //region handlers de conexión
    private ExtendedListener joinHandler = new ExtendedListener() {
        @Override
        public void onGameResult(Map<String, Integer> scores, List<String> words, Boolean isFinal, ClientHandler data) {
            if (!isFinal && scores.get(data.getId()) != null) {
                data.setPoints(data.getPoints() + scores.get(data.getId()));
            }
            if (isFinal)
                data.setPoints(0);
            if (words.contains(data.getId())) {
                data.setWins(data.getWins() + 1);
            }
        }

        @Override
        public void onSessionRequest(SocketServer server, ClientHandler data,
                                     LineReader reader, LineWriter writer) throws Exception {
            String json = reader.readLine();
            // A null read means the stream ended before the attributes came; throwing rejects the
            // join.
            if (json == null) {
                throw new Exception("atributos recibidos en null");
            }
            // Locking on the server keeps id assignment and the client list consistent when
            // several players join at once.
            synchronized (server) {
                String id = String.valueOf(server.nextId());
                JSONObject user = new JSONObject();
                user.put("id", id);
                // The session id is sent with the id so the client can persist it in onAid and
                // present it on its next join.
                user.put("sessionId", game.getSessionId());
                writer.println(TextProtocolHandler.encodeAid(user.toString()));
                JSONObject attribs = new JSONObject(json);
                data.setId(id);
                // "n" and "sessionId" are required, since getString throws JSONException when they
                // are missing; "f" is optional and falls back to the default photo.
                data.setName(attribs.getString("n"));
                String photo = PlayerScore.DEFAULT_PHOTO;
                try {
                    photo = attribs.getString("f");
                } catch (JSONException jsonException) {
                    photo = PlayerScore.DEFAULT_PHOTO;
                }
                data.setPhoto(photo);
                int points = attribs.has("p") ? attribs.getInt("p") : 0;
                int wins = attribs.has("g") ? attribs.getInt("g") : 0;
                // los puntos previos solo se conservan en la misma sesión
                if (!attribs.getString("sessionId").equals(game.getSessionId()) || "x".equals(game.getSessionId())) {
                    // Example: a client sending p=200 and g=1 with a session id different from the
                    // host's gets 0 and 0; with matching ids, and the host's not "x", it keeps 200
                    // and 1.
                    points = wins = 0;
                }
                data.setPoints(points);
                data.setWins(wins);
                // The list is read before addClient, so the newcomer only receives the earlier
                // players here and learns about itself from the broadcast below.
                for (ClientHandler client : server.getClients()) {
                    JSONObject value = new JSONObject();
                    value.put("n", client.getName());
                    value.put("id", client.getId());
                    value.put("p", client.getPoints());
                    value.put("g", client.getWins());
                    value.put("f", client.getPhoto());
                    writer.println(BaseProtocol.encodeConnect(value.toString()));
                }
                server.addClient(data);
                JSONObject value = new JSONObject();
                value.put("n", data.getName());
                value.put("id", data.getId());
                value.put("p", data.getPoints());
                value.put("g", data.getWins());
                value.put("f", data.getPhoto());
                // The broadcast reaches every client, the newcomer included, whose onConnect then
                // adds the player to its GameState.
                server.broadcast(BaseProtocol.encodeConnect(value.toString()));
                writer.println(TextProtocolHandler.encodeCategories(game.categories));
                writer.println(TextProtocolHandler.encodeTimer(game.time));
                writer.println(TextProtocolHandler.encodeVictory(game.getVictory().getType(), game.getVictory().getProgressText(game)));
            }
        }

        @Override
        public void onSessionNotice(SocketServer server, ClientHandler data) {
            server.broadcast(BaseProtocol.encodeDisconnect(data.getId()));
        }

        @Override
        public void onSessionUpdate(SocketServer server, ClientHandler data,
                                    LineReader reader, LineWriter writer) throws Exception {
            String protocolVersion = reader.readLine();
            try {
                if (BaseProtocol.getProtocolVersion() > Integer.parseInt(protocolVersion)) {
                    // The "NO " prefix is three characters, which is what setSession strips with
                    // substring(3) to show the text.
                    writer.println("NO " + context.getResources().getString(R.string.version_menor));
                    throw new Exception("protocolo menor");
                } else if (BaseProtocol.getProtocolVersion() < Integer.parseInt(protocolVersion)) {
                    writer.println("NO " + context.getResources().getString(R.string.version_mayor));
                    throw new Exception();
                }
            } catch (NumberFormatException e) {
                writer.println("NO " + context.getResources().getString(R.string.sala_error_id));
                throw e;
            }
            writer.println("OK :)");
            synchronized (server) {
                // Eight connected clients already fill the room, so a ninth is rejected; the check
                // is made under the same lock as admission.
                if (server.getClients().size() >= 8) {
                    writer.println("NO " + context.getResources().getString(R.string.sala_completa));
                    throw new Exception("full");
                }
            }
            writer.println("OK :)");
        }
    };

    /**
     * Shared by the server and the client; any reported error ends the whole session.
     */
    private ConnectionListener disconnectListener = new ConnectionListener() {
        @Override
        public void onStop(Exception err) {}
        @Override
        public void onError(Exception err) {
            // A ClientException carries the server's refusal text from setSession and is shown as
            // is; any other error, including the null passed by isHost and friends, shows the
            // generic connection message.
            final String mensajeError = (err instanceof  ClientException) ?
                    err.getMessage() :
                    context.getResources().getString(R.string.error_conexion_sala);

            // Posted to the main thread: disconnect first, then the message goes back to the
            // caller of the activity through result code 123 with a "msg" extra, and the activity
            // is finished and detached.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                    if (activity == null) {
                        return;
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("msg", mensajeError);
                    activity.setResult(123, resultIntent);
                    activity.finish();
                    detachActivity(activity);
                }
            });
        };
    };

    /**
     * Client-side callbacks used on every device, the host's own client included; they run off the
     * main thread, change game directly and post UI work through mainHandler.
     */
    private TextGameListener messageHandler = new TextGameListener() {
        @Override
        public void onAid(String attributes) throws JSONException {
            JSONObject user = new JSONObject(attributes);
            ActivePlayer.getInstance().setId(user.getString("id"));

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("sessionId", user.getString("sessionId"));
            editor.commit();
        }

        @Override
        public void onConnect(String attributes) throws JSONException {
            JSONObject user = new JSONObject(attributes);
            final String id = user.getString("id");
            final String playerName = user.getString("n");
            String photo = user.getString("f");
            final PlayerScore score = new PlayerScore(id, playerName);
            score.score = user.has("p") ? user.getInt("p") : 0;
            score.wins = user.has("g") ? user.getInt("g") : 0;
            if (photo != null && !"".equals(photo)) {
                score.setIconUrl(photo);
            }
            game.addPlayer(id, score);
            // The lobby view is only updated while in LOBBY; the Toast shows on any screen while
            // an activity is attached.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    if (state == Actions.LOBBY &&
                            activity.getView(Actions.LOBBY) != null) {
                        ((LobbyView) activity.getView(Actions.LOBBY)).addPlayer(score);
                    }
                    String msg = String.format(context.getResources().getString(R.string.conexion), playerName);
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            });
        }

        @Override
        public void onTimerMessage(final String playerId) {
            if (state == Actions.LOBBY) return;
            PlayerScore score = game.players.get(playerId);
            if (score != null) {
                score.actionState = Actions.ROUND;
            }
            if (game.isRoundFinished()) return;
            state = Actions.ROUND;
            if (playerId.equals(ActivePlayer.getInstance().getId())) {
                // When the sender is this device, a FastMedal is recorded, which onGameResult
                // later shows in the medal list; otherwise the local timer is cancelled.
                game.players.get(playerId).addAnswer(FastMedal.getInstance());
            } else {
                countdown.cancelTimer();
            }
            Map<Category, String> palabras = new HashMap<>();
            if (activity != null) {
                GameView view = (GameView) activity.getView(Actions.GAME);
                if (view != null) {
                    palabras = view.getPalabras();
                }
            }
            // Every device then reports its own current words in a CategoryMap, an empty map when
            // no game view exists.
            connection.send(TextProtocolHandler.encodeCategoryMap(ActivePlayer.getInstance().getId(), palabras));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    // Other players see a dialog naming who ended the round; CustomTimerDialog's
                    // static title and icon are set before the dialog is shown.
                    if (!playerId.equals(ActivePlayer.getInstance().getId())) {
                        PlayerScore score = game.players.get(playerId);
                        String name = "";
                        if (score != null) {
                            name = score.teamName;
                            CustomTimerDialog.iconUrl = score.getIconUrl();
                        }
                        CustomTimerDialog.title = name;
                        setGameState(Actions.ROUND);
                        showDialog(10);
                    }
                }
            });
            // Set after the post on this thread, so any TimerMessage or TimerCancel arriving later
            // in this round stops at the isRoundFinished check.
            game.setRoundFinished(true);
        }

        @Override
        public void onDisconnect(String playerId) {
            String playerName = game.players.get(playerId).teamName;
            final PlayerScore score = game.removePlayer(playerId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == Actions.LOBBY) {
                        if (activity == null) return;
                        LobbyView lobbyView = (LobbyView) activity.getView(Actions.LOBBY);
                        if (lobbyView != null) {
                            lobbyView.refresh();
                        }
                    }

                    // In ROUND, the departure may complete the set of received words, so the round
                    // view is refreshed only once all remaining players' words are present.
                    if (state == Actions.ROUND && game.allWordsReceived()) {
                        if (activity == null) return;
                        RoundView roundView = (RoundView) activity.getView(Actions.ROUND);
                        if (roundView != null) {
                            roundView.refresh();
                        }
                    }

                    if (state == Actions.SCORES) {
                        // In SCORES the host tallies here when the departed player had not yet
                        // approved (actionState still ROUND) and everyone remaining is done,
                        // covering the case where that player's missing Approve would otherwise
                        // leave the tally pending.
                        if (isHost() &&
                                score != null &&
                                score.actionState == Actions.ROUND &&
                                game.isEveryoneDone()) {
                            Map<String, Integer> scores = game.getScores();
                            game.applyRoundScores(scores);
                            game.computeRanking();
                            List<String> letters = new ArrayList<>();
                            if (game.isFinalRound()) {
                                letters = game.getFinalLetters();
                            }
                            // Unlike onApprove, this path sends the result even when the score map
                            // is empty, with an empty letters list outside the final round.
                            connection.send(TextProtocolHandler.encodeGameResult(scores, letters, game.isFinalRound()));
                        }
                        if (activity == null) return;
                        RoundScoresLayout roundScoresView = (RoundScoresLayout) activity.getView(Actions.SCORES);
                        if (roundScoresView != null) {
                            roundScoresView.refresh();
                        }
                    }
                    String msg = String.format(context.getResources().getString(R.string.desconexion), playerName);
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            });
        }

        @Override
        public void onEstimate(String playerId, Integer statusValue) {
            final PlayerScore score = game.players.get(playerId);
            if (score != null) {
                score.setStatus(statusValue);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    if (state == Actions.LOBBY) {
                        LobbyView lobbyView = (LobbyView) activity.getView(Actions.LOBBY);
                        if (lobbyView != null) {
                            lobbyView.refresh();
                        }
                    }
                }
            });
        }

        @Override
        public void onTimer(Integer timerValue) {
            game.time = timerValue;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, String.format(context.getResources().getString(R.string.config_tiempo), timerValue), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            });
        }

        @Override
        public void onSale(String playerId) {
            PlayerScore score = game.players.get(playerId);
            if (score != null) {
                score.actionState = Actions.LOBBY;
                score.setStatus(PlayerScore.STATUS_DISCONNECTED);
            }
            final PlayerScore activePlayer = game.players.get(ActivePlayer.getInstance().getId());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    LobbyView lobbyView = (LobbyView)activity.getView(Actions.LOBBY);
                    if (lobbyView != null) {
                        lobbyView.updatePlayer(score);
                        // Only that player's row is updated, unless this device's own player shows
                        // STATUS_ANSWERED, in which case the whole lobby is redrawn.
                        if (activePlayer != null && activePlayer.getStatus() == PlayerScore.STATUS_ANSWERED) {
                            lobbyView.refresh();
                        }
                    }
                }
            });
        }

        @Override
        public void onCategories(List<Category> categories) {
            game.categories = categories;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (categories == null || categories.size() == 0) {
                        return;
                    }
                    String mensaje = context.getResources().getString(R.string.config_categorias);
                    StringBuffer sb = new StringBuffer();
                    for (Category category : categories) {
                        sb.append(category.getDescription()).append("\n");
                    }
                    // The loop leaves a trailing newline after the last description, and the
                    // non-empty guard ensures there is one to delete: two categories give
                    // "A\nB\n", trimmed to "A\nB".
                    sb.deleteCharAt(sb.length()-1);

                    Toast toast = Toast.makeText(context, mensaje + "\n" + sb.toString(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            });
        }

        @Override
        public void onOpen() {
            state = Actions.GAME;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    SorteoLetterView sorteoView = (SorteoLetterView)activity.getView(Actions.DRAW);
                    if (sorteoView != null) {
                        sorteoView.requestStop();
                    }
                }
            });
        }

        @Override
        public void onApprove(String playerId) {
            PlayerScore score = game.players.get(playerId);
            if (score == null) {
                return;
            }
            if (state == Actions.LOBBY) return;
            score.allCorrect = true;
            score.actionState = Actions.SCORES;
            if (connectionMode.isHost() &&
                    game.isEveryoneDone()) {
                Map<String, Integer> scores = game.getScores();
                if (scores.size() > 0) {
                    game.applyRoundScores(scores);
                    game.computeRanking();
                    List<String> letters = null;
                    if (game.isFinalRound()) {
                        letters = game.getFinalLetters();
                    }
                    if (letters == null) letters = new ArrayList<>();
                    connection.send(TextProtocolHandler.encodeGameResult(scores, letters, game.isFinalRound()));
                }
            }
            // Every device refreshes its scores view so the new approval shows.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    RoundScoresLayout roundScoresView = (RoundScoresLayout)activity.getView(Actions.SCORES);
                    if (roundScoresView != null) {
                        roundScoresView.refresh();
                    }
                }
            });
        }

        @Override
        public void onGameResult(final Map<String, Integer> scores, final List<String> letters, boolean isFinalRound) {
            if (!connectionMode.isHost()) {
                game.applyRoundScores(scores);
                game.computeRanking();
            }
            // Clearing roundFinished lets the next round's TimerMessage or TimerCancel be handled.
            game.setRoundFinished(false);
            game.submitAnswers(letters);
            // After the final round the stored session is cleared to "x", points to 0 and the own
            // wins kept as ganador; otherwise the own score is stored as puntos and the victory
            // progress saved, which setSession and restore read on rejoin.
            if (isFinalRound) {
                game.setFinalLetters(letters);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("sessionId", "x");
                editor.putInt("puntos", 0);
                editor.putInt("ganador", game.players.get(ActivePlayer.getInstance().getId()).wins);
                editor.commit();
            } else {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("puntos", game.players.get(ActivePlayer.getInstance().getId()).score);
                editor.commit();
                game.getVictory().saveProgress(context, game);
            }
            // Players with no entry in the score map skip the medal and statistics work.
            if (scores.get(ActivePlayer.getInstance().getId()) == null) {
                return;
            }
            final List<Medal> medalList = game.players.get(ActivePlayer.getInstance().getId()).getAnswers();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    MedalDialog.addJug(context);
                    MedalDialog.addPun(context, scores.get(ActivePlayer.getInstance().getId()));
                    RoundScoresLayout roundScoresView = (RoundScoresLayout)activity.getView(Actions.SCORES);
                    if (roundScoresView != null) {
                        roundScoresView.refresh();
                    }
                    // The medal dialog and each medal show only when medals were earned; counts of
                    // 1, 2 and 3 each add their own statistic, and larger counts add none of them.
                    if (medalList.size() > 0) {
                        showDialog(8);
                        for (Medal medal : medalList) {
                            medal.show(context);
                        }
                        switch (medalList.size()) {
                            case 1:
                                MedalDialog.addUna(context);
                                break;
                            case 2:
                                MedalDialog.addDosm(context);
                                break;
                            case 3:
                                MedalDialog.addTresm(context);
                                break;
                        }
                    }
                    // Statistics are saved whether or not medals were shown.
                    MedalDialog.saveEntries(context);
                }
            });
        }

        @Override
        public void onOldReview(final String palabra, String playerId, final Category category) {
            final PlayerScore score = game.players.get(playerId);
            if (score == null) {
                return;
            }
            if (state == Actions.LOBBY) return;
            Map<String, String> votes = score.votes.get(category);
            if (votes == null) {
                // The per-category map is created lazily as a ConcurrentHashMap, since network
                // callbacks write it while views may be reading.
                score.votes.put(category, new ConcurrentHashMap<String, String>());
                votes = score.votes.get(category);
            }
            votes.remove(palabra);
            // The majority count from GameState is passed to the view along with the changed
            // player and category.
            final int count = game.getMajority();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    RoundView roundView = (RoundView)activity.getView(Actions.ROUND);
                    if (roundView != null) {
                        roundView.updateWord(score, category, count);
                    }
                }
            });
        }

        @Override
        public void onNewReview(final String palabra, String playerId, final Category category) {
            final PlayerScore score = game.players.get(playerId);
            if (score == null) {
                return;
            }
            if (state == Actions.LOBBY) return;
            Map<String, String> votes = score.votes.get(category);
            if (votes == null) {
                score.votes.put(category, new ConcurrentHashMap<String, String>());
                votes = score.votes.get(category);
            }
            votes.put(palabra, palabra);
            final int count = game.getMajority();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    RoundView roundView = (RoundView)activity.getView(Actions.ROUND);
                    if (roundView != null) {
                        roundView.updateWord(score, category, count);
                    }
                }
            });
        }

        @Override
        public void onCategoryMap(String playerId, Map<Category, String> map) {
            if (state == Actions.LOBBY) return;
            PlayerScore score = game.players.get(playerId);
            if (score != null) {
                score.categoryResults = map;
                score.ready = true;
            }
            if (game.allWordsReceived()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) return;
                        RoundView roundView = (RoundView)activity.getView(Actions.ROUND);
                        if (roundView != null) {
                            roundView.refresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onTimerCancel(String playerId) {
            if (state == Actions.LOBBY) return;
            PlayerScore score = game.players.get(playerId);
            if (score != null) {
                score.actionState = Actions.ROUND;
            }
            if (game.isRoundFinished()) return;
            state = Actions.ROUND;
            if (!playerId.equals(ActivePlayer.getInstance().getId())) {
                countdown.cancelTimer();
            }
            Map<Category, String> palabras = new HashMap<>();
            if (activity != null) {
                GameView view = (GameView) activity.getView(Actions.GAME);
                if (view != null) {
                    palabras = view.getPalabras();
                }
            }
            connection.send(TextProtocolHandler.encodeCategoryMap(ActivePlayer.getInstance().getId(), palabras));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    if (!playerId.equals(ActivePlayer.getInstance().getId())) {
                        setGameState(Actions.ROUND);
                        showDialog(ActionIds.ROUND_DIALOG);
                    }
                }
            });
            game.setRoundFinished(true);
        }

        @Override
        public void onStart(String playerId, boolean isStart, String timestamp) {
            for (PlayerScore score : game.players.values()) {
                score.setStatus(PlayerScore.STATUS_WAITING);
            }

            game.useLetter(playerId);
            state = Actions.DRAW;
            game.startRound();
            // Only the first round of a game resets scores and adopts the sent timestamp as the
            // session id, in memory and in preferences.
            if (isStart) {
                game.resetScores();
                saveSessionId(timestamp);
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setGameState(Actions.DRAW);
                }
            });
        }

        @Override
        public void setSession(LineReader reader) {
            try {
                // handshake: versión del protocolo y cupo de la sala
                connection.send(String.valueOf(BaseProtocol.getProtocolVersion()));
                String result = reader.readLine();
                if (result == null) {
                    return;
                } else if (result.startsWith("NO")) {
                    throw new ClientException(result.substring(3));
                }
                result = reader.readLine();
                if (result == null) {
                    return;
                } else if (result.startsWith("NO")) {
                    throw new ClientException(result.substring(3));
                }
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                int puntosPrevios = settings.getInt("puntos", 0);
                int ganadorPrevio = settings.getInt("ganador", 0);
                Player player = GameApi.getInstance().getCurrentPlayer(getContext());
                String sessionId = settings.getString("sessionId", "x");
                JSONObject user = new JSONObject();
                user.put("n", ActivePlayer.getInstance().getName());
                user.put("sessionId", sessionId);
                user.put("p", puntosPrevios);
                user.put("g", ganadorPrevio);
                user.put("f", player.getFoto());
                connection.send(user.toString());
            } catch (Throwable e) {
                // rethrow lets the original exception, such as the ClientException with the
                // server's text, leave this method unchanged instead of wrapped.
                throw rethrow(e);
            }
        }

        @Override
        public void onVictory(final int type, final String object) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!connectionMode.isHost()) {
                        game.setVictory(VictoryCondition.create(game, type, object));
                    }
                    String msg = game.getVictory().getDescription(context);
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            });
        }

        @Override
        public void onCardInfo(int cardId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    if (state == Actions.LOBBY) {
                        LobbyView lobbyView = (LobbyView) activity.getView(Actions.LOBBY);
                        if (lobbyView != null) {
                            lobbyView.setCardInfo(cardId);
                        }
                    }
                }
            });
        }

        // relanza la excepción sin declararla en la firma
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The generic cast is erased at runtime, so the original throwable is thrown
            // untouched; the RuntimeException return type lets callers write throw rethrow(e).
            throw (T) thrown;
        }
    };
    //endregion

    //region Métodos auxiliares
    protected void saveSessionId(String timestamp) {
        game.setSessionId(timestamp);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sessionId", timestamp);
        editor.commit();
    }

    /**
     * When the timer runs out, the round words are broadcast and the time-up state and round
     * dialog are shown; each tick passes whole seconds to the view, for example 59999 ms becomes
     * 59.
     */
    private void createCountdown(Context context) {
        countdown = GameTimer.getInstance(new GameTimer.TimerCallback() {
            @Override
            public void onFinished() {
                // sendRoundWords runs before the activity check, so the TimerCancel is sent even
                // with no screen attached.
                sendRoundWords();
                if (activity == null) return;
                GameView view = (GameView) activity.getView(Actions.GAME);
                if (view != null) {
                    view.showTimeUp();
                }
                showDialog(ActionIds.ROUND_DIALOG);
            }

            @Override
            public void onTick2(long millisUntilFinished, long requestTime) {
                if (activity == null) return;
                GameView view = (GameView) activity.getView(Actions.GAME);
                if (view != null) {
                    view.updateTimer(millisUntilFinished / 1000, requestTime / 1000);
                }
            }
        }, context);
    }

    /**
     * Without an attached activity the dialog request is dropped.
     */
    public void showDialog(int action) {
        if (activity == null) return;
        activity.showDialog(action);
    }
    //endregion

    //region Red y avatares
    private int[] avatarIds = new int[] {
            R.drawable.bogdy,
            R.drawable.pinkas,
            R.drawable.kong,
            R.drawable.cucho,
            R.drawable.babe,
            R.drawable.ferj,
            R.drawable.chino,
            R.drawable.snail,
    };

    /**
     * WifiInfo gives the IPv4 address as an int; on little-endian devices its bytes are reversed
     * so the first octet becomes the most significant byte, which BigInteger.toByteArray then
     * writes first for InetAddress. A lookup failure returns an empty string.
     */
    public String getLocalIpAddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }
        String ip = "";
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        try {
            ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
        }
        return ip;
    }
    //endregion
}
