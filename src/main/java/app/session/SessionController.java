/*
 * Receives game-protocol callbacks as a JsonGameListener, mirrors them into the GameManager room
 * and announces each change by posting a model object on the shared EventDispatcher. The session
 * opens with setSession, which sends the player profile and applies the server's first snapshot;
 * later full snapshots arrive through onClientConfig and take the same applyResponse path. Two
 * timers run side by side: the GameTimer tracker, whose expiry calls onTimerMessage(null), and a
 * CountdownTickTimer that onTableState schedules on the main looper. onTimerMessage hands
 * responseQueue out in an event, waits up to two seconds for a list of cards and sends the scores
 * back through the SocketClient.
 */
package app.session;

import app.game2.GameTimer;
import app.game2.PlayerScore;
import actions.Actions;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import app.game.CategoryWord;
import app.game.Card;
import app.game.ChatMessage;
import app.game.GameManager;
import app.game.GameResponse;
import app.game.GameSummary;
import app.game.PlayerProfile;
import app.game.PlayerResult;
import app.game.PlayerState;
import app.game.PointsEntry;
import app.game.RoundStats;
import app.game.WordItem;
import app.model.Category;
import app.net.SocketClient;

import com.google.gson.Gson;

import io.LineReader;

import game.lan.ActivePlayer;
import game.protocol.BaseProtocol;
import game.protocol.JsonGameListener;
import game.protocol.JsonProtocolHandler;
import game.protocol.ProtocolException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import events.EventDispatcher;

import medals.FastMedal;

import events.RevisionAcceptEvent;
import model.CountMap;
import model.ConfigHolder;
import model.ConfigRef;
import model.FlaggedName;
import model.GroupWrapper;
import model.HandlerBox;
import model.HandlerHolder;
import model.HandlerPair;
import model.HandlerWrapper;
import model.IdHolder;
import model.ItemList;
import model.ItemWrapper;
import model.OffsetHolder;
import model.PairHolder;
import model.Placeholder;
import model.PositionHolder;
import model.QueueHolder;
import model.RequestInfo;
import model.ResultWrapper;
import model.RetryPolicy;
import model.Stage;
import model.TimeRange;
import model.TimedStage;
import model.WorkerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionController implements JsonGameListener {

    /**
     * Round total taken from onDeleteItem and reused there as the seconds of the non-countdown
     * timer.
     */
    private int phase;
    private GameManager room;
    private GameTimer tracker;
    /**
     * Handed to listeners inside WorkerConfig and QueueHolder events; pollResponse takes one item
     * from it and expects a List of Card, so any other type fails the cast.
     */
    protected BlockingQueue<Object> responseQueue;
    private SocketClient output;
    /**
     * Package-private so CountdownTickTimer.onFinish can clear it; the cancel calls in this class
     * leave the reference in place.
     */
    CountDownTimer countdownTimer;
    /**
     * Bound to the main looper so startCountdown is posted there instead of running on the thread
     * that delivered the protocol message.
     */
    private Handler mainHandler;

    public SessionController(SocketClient client) {
        this.output = client;
        this.responseQueue = new LinkedBlockingQueue();
        this.room = new GameManager();
        this.initTracker();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Replaces the room with a full server snapshot: resets the room, stops both timers, rebuilds
     * one PlayerState per word item and copies the round fields, then starts a countdown if a
     * positive timestamp is present and finally posts a ResultWrapper.
     */
    private void applyResponse(GameResponse response) {

        ActivePlayer.getInstance().setId(response.getRoundId() + "");

        room.reset();

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        tracker.cancelTimer();

        for ( WordItem word : response.getWords() ) {
            PlayerState player = new PlayerState();
            player.setPlayerId(word.getWordId());
            player.setAccountId(word.getOptionId());
            player.setName(word.getWord());
            player.setPhoto(word.getImageFile());
            player.setTotalScore(word.getPoints());
            // Players start in COUNTDOWN when the round view is null or already COUNTDOWN, and
            // ACTIVE for any other view.
            player.capacity =  response.getRoundView().view != null && response.getRoundView().view != Actions.COUNTDOWN ? Actions.ACTIVE : Actions.COUNTDOWN;
            player.active = word.isCorrect();
            room.addPlayer(word.getWordId(), player);
        }

        room.remainingTime = response.getStats().getTotal();
        room.setCategories(response.getStats().getAnswers());
        // The last word item becomes the current selection, so an empty word list makes get(-1)
        // throw IndexOutOfBoundsException here.
        room.selectCurrent(response.getWords().get(response.getWords().size() - 1));
        room.setCurrentView(response.getRoundView());
        room.setPaused(response.isOver());
        room.setRevealed(response.isFinished());
        room.setLastPlayerId(response.getSessionId());
        room.setHint(response.getSessionName());
        room.setPlayerCount(response.getItemId());
        room.setEnded(response.isPriority());

        // A null or non-positive timestamp skips the countdown; a timestamp of 30 calls
        // onTableState(30, true), which starts a 30-second timer.
        if ( response.getTimestamp() != null && response.getTimestamp() > 0 ) {
            this.onTableState(response.getTimestamp(), true);
        }

        EventDispatcher.getInstance().post(new ResultWrapper(response));

    }

    /**
     * Returns the cards submitted through the queue, or the room's own cards when nothing usable
     * arrived.
     */
    private List<Card> pollResponse() {
        List<Card> scores = null;

        try {
            // Waits at most 2000 ms for one item, then drops anything else queued so a late reply
            // is not picked up by the next poll.
            scores = (List) this.responseQueue.poll(2000L, TimeUnit.MILLISECONDS);
            this.responseQueue.clear();
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }

        // Timeout (null), interruption (still null) and an empty list all fall back to the room's
        // cards.
        if ( scores == null || scores.size() == 0 ) {
            scores = this.getRoom().getCards();
        }

        return scores;
    }

    /**
     * Run on its own thread by onStart; blocks that thread for 4 s before switching the view to
     * ACTIVE.
     */
    private void waitAndReset() {
        try {
            Thread.sleep(4000L);
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }

        this.room.getCurrentView().view = Actions.ACTIVE;
    }

    /**
     * Replaces any running countdown; time is in seconds, so 30 gives a 30,000 ms timer ticking
     * every second, with tick values measured from x rather than from the timer's own remaining
     * time.
     */
    private void startCountdown(int time, boolean flag, Date x) {

        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }

        this.countdownTimer = new CountdownTickTimer(this, (long) (time * 1000), 1000L, flag, time, x);
        this.countdownTimer.start();
    }

    /**
     * Messages are dropped without error when no client was supplied.
     */
    private void sendRaw(String msg) {
        if (this.output != null) {
            this.output.send(msg);
        }
    }

    /**
     * Starts the turn tracker with the room's remaining time; its expiry later drives
     * onTimerMessage(null).
     */
    public void finishRound() {
        this.tracker.startTimer(this.room.remainingTime);
        this.room.getCurrentView().view = Actions.ACTIVE;
    }

    /**
     * Unknown ids are ignored; status -1 also moves the player back to COUNTDOWN.
     */
    public void updatePlayerStatus(Integer playerId, int status) {
        PlayerState player = room.players.get(playerId);
        if ( player != null ) {
            player.setSlot(status);
            if ( status == -1 ) {
                player.capacity = Actions.COUNTDOWN;
            }
        }
    }

    /**
     * Handshake: sends the profile as JSON, reads one reply line and accepts the session only when
     * its score is 1, applying the snapshot and posting RetryPolicy.
     */
    @Override
    public void setSession(LineReader reader) {
        try {
            Gson gson = new Gson();

            PlayerProfile profile = ActivePlayer.getInstance().getProfile();
            profile.setName(ActivePlayer.getInstance().getName());
            profile.setPhoto(ActivePlayer.getInstance().getPhoto());
            profile.setVersion(BaseProtocol.getProtocolVersion());

            this.sendRaw(gson.toJson(profile));

            String msg = reader.readLine();

            // A closed stream posts IdHolder(0) and returns without throwing.
            if ( msg == null ) {
                EventDispatcher.getInstance().post(new IdHolder(0));
                return;
            }

            // The JSON payload follows a 4-character prefix.
            GameResponse response = gson.fromJson(msg.substring(4), GameResponse.class);

            // Any score other than 1, including -1 to -4, posts IdHolder with that score and
            // throws ProtocolException; both branches act the same.
            int status = response.getScore();
            if ( status != -4 && status != -3 && status != -2 && status != -1 ) {
                if ( status == 1 ) {
                    this.applyResponse(response);
                    EventDispatcher.getInstance().post(new RetryPolicy(response.getScore()));
                } else {
                    EventDispatcher.getInstance().post(new IdHolder(response.getScore()));
                    throw new ProtocolException();
                }
            } else {
                EventDispatcher.getInstance().post(new IdHolder(response.getScore()));
                throw new ProtocolException();
            }

        } catch ( Throwable e ) {
            // Checked exceptions such as IOException leave unchanged through rethrow although the
            // method declares none, as does the StringIndexOutOfBoundsException from a reply
            // shorter than four characters.
            throw rethrow(e);
        }
    }

    /**
     * Round scores are applied and accumulated before winners are computed and players selected;
     * in a challenge the selected ids are also added as picks.
     */
    @Override
    public void onGameResult(Map<Integer, Integer> scoresByPlayer, List<Integer> selectedPlayers, boolean isChallenge) {
        room.applyRoundScores(scoresByPlayer);
        room.accumulateScores();
        room.computeWinners();
        room.selectPlayers(selectedPlayers, isChallenge);
        if ( isChallenge ) {
            room.addPicks(selectedPlayers);
        }

        // Closes the round locally: view FINISHED, players marked answered and the countdown
        // cancelled before CountMap is posted.
        room.getCurrentView().view = Actions.FINISHED;
        room.markAllAnswered();
        if ( countdownTimer != null ) {
            countdownTimer.cancel();
        }
        EventDispatcher.getInstance().post(new CountMap(scoresByPlayer));
    }

    /**
     * A missing or non-integer id makes getInt throw JSONException to the caller.
     */
    @Override
    public void onAid(String ui) throws JSONException {
        JSONObject jsonObject = new JSONObject(ui);
        ActivePlayer.getInstance().setId(jsonObject.getInt("id") + "");
    }

    /**
     * Removes the word from the player's hits in that category, creating an empty map first so the
     * removal never meets null; unknown players are ignored.
     */
    @Override
    public void onOldReview(Integer wordId, Integer playerId, Category category) {
        PlayerState player = this.room.players.get(playerId);
        if ( player == null ) {
            return;
        }
        Map<Integer, Integer> items = player.hitsByCategory.get(category);
        if ( items == null ) {
            player.hitsByCategory.put(category, new ConcurrentHashMap());
            items = player.hitsByCategory.get(category);
        }
        items.remove(wordId);
        int groupCount = this.room.getMajority();
        EventDispatcher.getInstance().post(new Stage(player, category, groupCount));
    }

    /**
     * id is the timer length in seconds; isCountdown selects the COUNTDOWN view and OffsetHolder,
     * otherwise WAITING and PositionHolder, and also decides whether ticks post LimitHolder or
     * IndexHolder.
     */
    @Override
    public void onTableState(int id, boolean isCountdown) {
        if ( isCountdown ) {
            room.getCurrentView().view = Actions.COUNTDOWN;
            EventDispatcher.getInstance().post(new OffsetHolder(id));
        } else {
            room.getCurrentView().view = Actions.WAITING;
            EventDispatcher.getInstance().post(new PositionHolder(id));
        }

        // Start time is captured before the hop to the main thread, so remaining seconds count
        // from when the message arrived.
        final Date x = new Date();
        mainHandler.post(() -> SessionController.this.startCountdown(id, isCountdown, x));
    }

    /**
     * HandlerPair is posted even for an unknown id, carrying a null player.
     */
    @Override
    public void onSale(Integer playerId) {
        PlayerState player = this.room.players.get(playerId);
        if (player != null) {
            player.capacity = Actions.COUNTDOWN;
            player.setSlot(PlayerScore.DONE);
        }
        EventDispatcher.getInstance().post(new HandlerPair(player, this.room.getCurrentPlayer()));
    }

    /**
     * Unknown ids return early; otherwise the removed PlayerState supplies the name sent with the
     * current view, waiting flag and reason.
     */
    @Override
    public void onDisconnect(Integer playerId, int reason) {
        PlayerState player = this.room.players.get(playerId);
        if ( player == null ) {
            return;
        }
        player = this.room.removePlayer(playerId);
        EventDispatcher.getInstance().post(new RequestInfo(player.getNombre(), player, this.room.getCurrentView().view, this.room.isWaiting(), reason));
    }

    /**
     * Messages from unknown ids are still stored, under a placeholder sender with empty name and
     * photo.
     */
    @Override
    public void onChat(Integer playerId, String message) {
        PlayerState player = this.room.players.get(playerId);
        if (player == null) {
            player = new PlayerState();
            player.setName("");
            player.setPhoto("");
        }
        ChatMessage chat = new ChatMessage(player, message);
        this.room.addMessage(chat);
        EventDispatcher.getInstance().post(new ItemWrapper(chat));
    }

    /**
     * READY moves the player to COUNTDOWN and slot 4 to INACTIVE; other slots only update the
     * slot. The event is posted even when the id is unknown.
     */
    @Override
    public void onEstimate(Integer playerId, Integer slot) {
        PlayerState player = room.players.get(playerId);
        if ( player != null ) {
            player.setSlot(slot);
            if ( slot == PlayerScore.READY ) {
                player.capacity = Actions.COUNTDOWN;
            } else if ( slot == 4 ) {
                player.capacity = Actions.INACTIVE;
            }
        }

        EventDispatcher.getInstance().post(new HandlerWrapper(player));
    }

    /**
     * Only known players are activated and announced.
     */
    @Override
    public void onJoinConfig(int playerId) {
        PlayerState player = this.room.players.get(playerId);
        if (player != null) {
            player.active = true;
            EventDispatcher.getInstance().post(new HandlerHolder(player));
        }
    }

    /**
     * Marks the player answered and FINISHED and deactivates them; unknown ids post nothing.
     */
    @Override
    public void onApprove(Integer playerId) {
        PlayerState player = this.room.players.get(playerId);
        if (player == null) {
            return;
        }
        player.answered = true;
        player.capacity = Actions.FINISHED;
        player.active = false;
        EventDispatcher.getInstance().post(new RevisionAcceptEvent());
    }

    /**
     * Counterpart of onOldReview: records the word in the category map, using the word id as both
     * key and value.
     */
    @Override
    public void onNewReview(Integer wordId, Integer playerId, Category category) {
        PlayerState player = this.room.players.get(playerId);
        if ( player == null ) {
            return;
        }
        Map<Integer, Integer> items = player.hitsByCategory.get(category);
        if ( items == null ) {
            player.hitsByCategory.put(category, new ConcurrentHashMap());
            items = player.hitsByCategory.get(category);
        }
        items.put(wordId, wordId);
        int groupCount = this.room.getMajority();
        EventDispatcher.getInstance().post(new TimedStage(player, category, groupCount));
    }

    /**
     * Only the countdown is cancelled; the tracker keeps running.
     */
    @Override
    public void onReset() {
        if ( this.countdownTimer != null ) {
            this.countdownTimer.cancel();
        }
        EventDispatcher.getInstance().post(new Placeholder());
    }

    /**
     * Only fields the stats carry overwrite the room, so a partial update keeps the rest.
     */
    @Override
    public void onClientInfo(RoundStats stats) {
        if ( stats.hasTotal() ) {
            room.remainingTime = stats.getTotal();
        }

        if ( stats.hasAnswers() ) {
            room.setCategories(stats.getAnswers());
        }

        EventDispatcher.getInstance().post(new ConfigHolder(stats));
    }

    /**
     * Stores each known player's words, switches the room to waiting and starts a non-countdown
     * timer of entry.total seconds through onTableState.
     */
    @Override
    public void onDeleteItem(GameSummary entry) {
        for ( PlayerResult result : entry.players ) {
            PlayerState player = this.room.players.get(result.playerId);
            if ( player != null ) {
                player.indexCards(result.words);
            }
        }
        this.room.setWaiting(true);
        this.phase = entry.total;
        this.room.getCurrentView().view = Actions.WAITING;
        EventDispatcher.getInstance().post(new ConfigRef(entry));
        this.onTableState(this.phase, false);
    }

    /**
     * Synchronized because both tracker expiry and the protocol call it; the first caller marks
     * the room open at the end, and later calls return at once while it stays open.
     */
    @Override
    public synchronized void onTimerMessage(Integer playerId) {
        PlayerState player;

        if ( room.isOpen() ) {
            return;
        }

        // With a player id, that player goes to WAITING, earns FastMedal when it matches the
        // room's current player, and the tracker stops; null means the tracker itself ran out.
        if ( playerId != null ) {
            player = room.players.get(playerId);
            if ( player != null ) {
                player.capacity = Actions.WAITING;
            }
            if ( playerId.equals(room.getCurrentPlayer().getId()) ) {
                room.getCurrentPlayer().addEntry(FastMedal.getInstance());
            }
            tracker.cancelTimer();
            EventDispatcher.getInstance().post(new WorkerConfig(playerId, player, responseQueue));
        } else {
            EventDispatcher.getInstance().post(new QueueHolder(responseQueue));
        }

        room.getCurrentView().view = Actions.WAITING;
        // Blocks for up to 2 s while holding the lock, then sends the cards tagged with the
        // current player's id.
        List<Card> scores = SessionController.this.pollResponse();
        SessionController.this.sendRaw(JsonProtocolHandler.encodeScores(room.getCurrentPlayer().getId(), scores));
        room.setOpen(true);
    }

    @Override
    public void onKick(PointsEntry entry) {
        PlayerState player = this.getRoom().players.get(entry.getPlayerId());
        if (player == null) {
            return;
        }
        EventDispatcher.getInstance().post(new PairHolder(player, entry));
    }

    /**
     * Starts a round: every player goes to PLAYING, the letter, grid size and limits are stored
     * and the view is set to STARTED.
     */
    @Override
    public void onStart(String letter, boolean waitTime, Integer gridSize, int maxPlayers, int maxTimeout) {
        for ( PlayerState entry : this.room.players.values() ) {
            entry.setSlot(PlayerScore.PLAYING);
        }

        this.room.useLetter(letter);
        this.room.getCurrentView().round = gridSize;
        this.room.getCurrentView().view = Actions.STARTED;
        this.room.setTimeLimit(maxPlayers);
        this.room.setTurnLimit(maxTimeout);
        // The background thread switches the view to ACTIVE after 4 s; resetGame and the optional
        // resetAllRounds run straight away, before that switch.
        new Thread(() -> SessionController.this.waitAndReset()).start();
        this.room.resetGame();
        if ( waitTime ) {
            this.room.resetAllRounds();
        }

        EventDispatcher.getInstance().post(new FlaggedName(letter, waitTime));
    }

    /**
     * Refreshes only the photo and name of a known player.
     */
    @Override
    public void onUpdate(WordItem item) {
        PlayerState player = this.getRoom().players.get(item.getWordId());
        if (player == null) {
            return;
        }
        player.setPhoto(item.getImageFile());
        player.setName(item.getWord());
        EventDispatcher.getInstance().post(new GroupWrapper(item));
    }

    /**
     * Adds a new player from the item, leaving score and capacity unset.
     */
    @Override
    public void onConnect(WordItem item) {
        PlayerState player = new PlayerState();
        player.setPlayerId(item.getWordId());
        player.setName(item.getWord());
        player.setAccountId(item.getOptionId());
        player.setPhoto(item.getImageFile());
        this.room.addPlayer(item.getWordId(), player);
        EventDispatcher.getInstance().post(new HandlerBox(player));
    }

    /**
     * Mid-game snapshots take the same path as the handshake reply.
     */
    @Override
    public void onClientConfig( GameResponse response ) {
        applyResponse(response);
    }

    @Override
    public void onTimerValues( List<CategoryWord> words ) {
        EventDispatcher.getInstance().post(new ItemList(words));
    }

    /**
     * Cancels without clearing the field, so later null checks still see the old timer.
     */
    public void cancelCountdown() {
        if ( this.countdownTimer != null ) {
            this.countdownTimer.cancel();
        }
    }

    public GameManager getRoom() {
        return this.room;
    }

    /**
     * Tracker expiry is handled as a timeout by onTimerMessage(null); ticks are cut to whole
     * seconds, so 45,900 ms remaining posts 45.
     */
    private void initTracker() {
        this.tracker = GameTimer.getInstance(new GameTimer.TimerCallback() {
            @Override
            public void onFinished() {
                SessionController.this.onTimerMessage(null);
            }

            @Override
            public void onTick2(long remaining, long total) {
                EventDispatcher.getInstance().post(new TimeRange(remaining / 1000L, total / 1000L));
            }
        }, null);
    }

    // Rethrows the original exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased and checks nothing at run time, while callers infer T as an unchecked
        // type; writing throw rethrow(e) satisfies the compiler's flow analysis.
        throw (T) thrown;
    }

}
