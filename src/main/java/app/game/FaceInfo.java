/*
 * Holds a face identifier and its linked numeric id, mapped to JSON through Gson.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaceInfo implements Serializable {
    @SerializedName("faceId")
    public String faceId;

    @SerializedName("id")
    public Integer personId;
}
