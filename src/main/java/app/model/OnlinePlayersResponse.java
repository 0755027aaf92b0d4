/*
 * Reply listing online players with a ttl value; the player list starts empty, so a reply without
 * its key still yields a list.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlayersResponse {

    @SerializedName("ttl")
    private long ttl;

    @SerializedName("js")
    private List<Player> players = new ArrayList<>();

    public List<Player> getPlayers() {
        return players;
    }

    public long getTtl() {
        return ttl;
    }
}
