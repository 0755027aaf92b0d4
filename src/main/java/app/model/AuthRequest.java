/*
 * Carries a password and a connection id for Gson to write under short keys; the password can be
 * set here but has no getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AuthRequest {

    @SerializedName("p")
    String password;

    @SerializedName("idc")
    Integer connectionId;

    public Integer getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Integer connectionId) {
        this.connectionId = connectionId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
