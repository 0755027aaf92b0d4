/*
 * Read-only JSON record of two counts and a boxed id. getPenalties returns the "k" value,
 * getMaxPenalties the "t" value and getPlayerId the "id" value.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointsEntry implements Serializable {
    @SerializedName("k")
    private int count;

    @SerializedName("t")
    private int points;

    @SerializedName("id")
    private Integer categoryId;

    public Integer getPlayerId() {
        return categoryId;
    }

    public int getPenalties() {
        return count;
    }

    public int getMaxPenalties() {
        return points;
    }
}
