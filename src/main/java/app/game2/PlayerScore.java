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
    public int colorId = Actions.DEFAULT_COLOR;
    public boolean ready = false;
    public static String TICK_IMAGE_URI = "android.resource://app.example/drawable/tick";
    /**
     * MODE_UNSET is static, so it is already -1 when this field is set, even though it is declared
     * further down.
     */
    private int rankMode = MODE_UNSET;
    public int pointsTotal = 0;
    private String avatarUri = "android.resource://app.example/drawable/user128";
    public Map<Category, String> categoryResults = new HashMap<>();
    public Map<Category, ConcurrentHashMap<String,String>> letterScores = new HashMap<>();
    private List<Medal> answers = new ArrayList<>();
    public static int MODE_UNSET = -1;
    public static int MODE_DEFAULT = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_TRIPLE = 3;
    /**
     * Seat of a live room player (PlayerState slot, JEST votes): -1 is no seat in the current
     * round (waiting in the lobby, ready for the next one, or done with this one), 3 plays it.
     */
    public static final int WAITING = -1;
    public static final int READY = -1;
    public static final int DONE = -1;
    public static final int PLAYING = 3;
    public boolean completed;
    public boolean allCorrect;
    public int roundIndex;
    public int score;
    public String teamName;

    public PlayerScore(String name, String teamId) {
        this.teamName = teamId;
        this.name = name;
    }

    public int getAnswerCount(Category category) {
        Map<String,String> data = letterScores.get(category);
        // A category with no recorded answers counts as 0.
        return data!=null ? data.size() : 0;
    }

    public void resetAll() {
        clear();
        // Unlike clear, this also resets score.
        score=0;
    }

    public void clear() {
        // Leaves score, pointsTotal, name, team, colour, avatar and mode unchanged.
        roundIndex = 0;
        categoryResults.clear();
        letterScores.clear();
        answers.clear();
        completed = false;
        allCorrect = false;
        ready = false;
    }

    public void addAnswer(Medal med) {
        answers.add(med);
    }

    public int getMode() {
        return rankMode;
    }

    public String getName() {
        return name;
    }

    public List<Medal> getAnswers() {
        // Returns the live list; changes by callers affect this player.
        return answers;
    }

    public String getAvatarUri() {
        return this.avatarUri;
    }

    public boolean hasMode() {
        return !(rankMode==MODE_UNSET);
    }

    public void setMode(int aMode) {
        this.rankMode = aMode;
    }

    public void setAvatarUri(String string) {
        avatarUri = string;
    }
}
