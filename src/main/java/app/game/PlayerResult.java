/*
 * One player's words with their categories and points, read from or written to JSON.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerResult implements Serializable {
    @SerializedName("jugadorId")
    public Integer playerId;

    @SerializedName("palabras")
    public List<Card> words;

    /**
     * Starts with an empty list, so a result built in code never holds a null words list; Gson
     * replaces it when the JSON holds that key.
     */
    public PlayerResult() {
        words = new ArrayList<>();
    }
}
