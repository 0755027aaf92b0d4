/*
 * Holds a server reply read through Gson: an int result code, a message and a player, each stored
 * under its own short JSON key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable {

	@SerializedName("rta")
	protected int resultCode;

	@SerializedName("j")
	protected Player player;

	@SerializedName("msg")
	protected String message;

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return message;
	}

	public int getResultCode() {
		return resultCode;
	}
}
