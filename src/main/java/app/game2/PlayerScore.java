package app.game2;

import actions.Actions;
import app.model.Category;
import medals.Medal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerScore {
    private String name;
    public int actionState = Actions.DEFAULT_COLOR;
    public boolean ready = false;
    public static String TICK_IMAGE_URI = "android.resource://com.example.valdelia/drawable/tick";
    /**
     * MODE_UNSET is static, so it is already -1 when this field is set, even though it is declared
     * further down.
     */
    private int rankMode = MODE_UNSET;
    public int wins = 0;
    public static final String DEFAULT_PHOTO = "android.resource://com.example.valdelia/drawable/user128";
    private String avatarUri = DEFAULT_PHOTO;
    public Map<Category, String> categoryResults = new HashMap<>();
    public Map<Category, ConcurrentHashMap<String,String>> votes = new HashMap<>();
    private List<Medal> answers = new ArrayList<>();
    public static int MODE_UNSET = -1;
    public static int MODE_DEFAULT = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_TRIPLE = 3;
    /**
     * Seat of a live room player (PlayerState slot, JEST votes): -1 is no seat in the current
     * round (waiting in the lobby or ready for the next one), 3 plays it, 2 is done with its
     * review and keeps the seat (the votes 1 away and 4 settings are the players' own).
     */
    public static final int WAITING = -1;
    public static final int READY = -1;
    public static final int DONE = 2;
    public static final int PLAYING = 3;
    /**
     * LAN round status (JEST): 0 plays the current round, -1 is out of it (joined late, away, or
     * back in the lobby after the scores), so the round's counts skip that player.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_DISCONNECTED = -1;
    public static final int STATUS_ANSWERED = -1;
    public boolean completed;
    public boolean allCorrect;
    public int roundIndex;
    public int score;
    public String teamName;

    public PlayerScore(String name, String teamId) {
        this.teamName = teamId;
        this.name = name;
    }

    public int getVotes(Category category) {
        Map<String,String> data = votes.get(category);
        // A category with no recorded answers counts as 0.
        return data!=null ? data.size() : 0;
    }

    public void resetAll() {
        clear();
        // Unlike clear, this also resets score.
        score=0;
    }

    public void clear() {
        // Leaves score, wins, name, team, action state, avatar and mode unchanged.
        roundIndex = 0;
        categoryResults.clear();
        votes.clear();
        answers.clear();
        completed = false;
        allCorrect = false;
        ready = false;
    }

    public void addAnswer(Medal med) {
        answers.add(med);
    }

    public int getStatus() {
        return rankMode;
    }

    public String getId() {
        return name;
    }

    public List<Medal> getAnswers() {
        // Returns the live list; changes by callers affect this player.
        return answers;
    }

    public String getIconUrl() {
        return this.avatarUri;
    }

    public boolean hasMode() {
        return !(rankMode==MODE_UNSET);
    }

    public void setStatus(int aMode) {
        this.rankMode = aMode;
    }

    public void setIconUrl(String string) {
        avatarUri = string;
    }
}
