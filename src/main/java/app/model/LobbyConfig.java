/*
 * Lobby settings read from JSON: a code, a room limit, a lobby poll value, a help URL and the
 * servers offered as rooms.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LobbyConfig implements Serializable {

    @SerializedName("cd")
    public Integer code;

    @SerializedName("maxSalas")
    public Integer maxRooms;

    @SerializedName("lobbyPoll")
    public Integer lobbyPoll;

    @SerializedName("ls")
    public List<ServerInfo> rooms;

    @SerializedName("urlAyuda")
    public String helpUrl;
}
