/*
 * Round number and view number for a game, both sent as JSON.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoundView implements Serializable {
    @SerializedName("rondaID")
    public Integer round;

    @SerializedName("vistaID")
    public Integer view;

    {
        round = 0;
        view = 0;
    }
}
