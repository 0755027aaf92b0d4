/*
 * Final standing of a game read from JSON: a total and one result per player.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameSummary  implements Serializable {
    @SerializedName("t")
    public int total;

    @SerializedName("ps")
    public List<PlayerResult> players;
}
