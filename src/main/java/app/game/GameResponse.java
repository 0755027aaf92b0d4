/*
 * Reply to a game request read from JSON through Gson, carrying ids for the session, item and
 * round, the words on offer, a score and a timestamp, several flags, the current RoundView and the
 * RoundStats. Fields are private with getters only, so values come from deserialization alone.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameResponse implements Serializable {

    @SerializedName("sid")
    private int sessionId;

    @SerializedName("sn")
    private String sessionName;

    @SerializedName("iid")
    private int itemId;

    /**
     * Boxed, so it is null when the key is absent, while the int fields default to 0.
     */
    @SerializedName("id")
    private Integer roundId;

    public int getItemId() {
        return itemId;
    }

    public Integer getRoundId() {
        return roundId;
    }

    /**
     * Word choices for the round, each with its id, text, image and points.
     */
    @SerializedName("js")
    private List<WordItem> words;

    public List<WordItem> getWords() {
        return this.words;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    @SerializedName("s")
    private int score;

    /**
     * Boxed, so null means the reply carried no timestamp.
     */
    @SerializedName("ts")
    private Integer timestamp;

    @SerializedName("fj")
    private boolean finished;

    @SerializedName("o")
    private boolean over;

    @SerializedName("pr")
    private boolean priority;

    @SerializedName("r")
    private boolean retry;

    @SerializedName("es")
    private RoundView roundView;

    @SerializedName("cs")
    private RoundStats stats;

    public RoundStats getStats() {
        return stats;
    }

    public RoundView getRoundView() {
        return roundView;
    }

    public int getScore() {
        return score;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isOver() {
        return over;
    }

    public boolean isPriority() {
        return priority;
    }

    /**
     * Returns the flag stored under key "r".
     */
    public boolean isRelocated() {
        return retry;
    }
}
