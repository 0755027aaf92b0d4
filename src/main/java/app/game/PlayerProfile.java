/*
 * Public profile of a player sent or received as JSON through Gson. It has setters only, so it is
 * built in code and read back through serialization. Boxed fields stay null until set, and Gson
 * leaves null fields out of the output by default.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerProfile implements Serializable {

    @SerializedName("id")
    Long playerId;

    @SerializedName("iid")
    Integer itemId;

    @SerializedName("n")
    String name;

    @SerializedName("sid")
    Long sessionId;

    @SerializedName("v")
    Integer version;

    @SerializedName("f")
    String photo;

    /**
     * Boxed flags, so an unset value can be told apart from false.
     */
    @SerializedName("o")
    Boolean online;

    @SerializedName("p")
    Boolean ready;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPlayerId(Long playerId) {
        this.playerId = playerId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
