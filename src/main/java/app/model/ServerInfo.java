/*
 * Describes one server read from JSON: name, ip, port, player count, slot limit and a default
 * flag. Each is boxed, so an absent key leaves it null, while enabled starts true.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerInfo implements Serializable {

	@SerializedName("n")
	String name;

	@SerializedName("ip")
	String ip;

	@SerializedName("p")
	Integer port;

	@SerializedName("j")
	Integer playerCount;

	@SerializedName("sl")
	Integer slotLimit;

	@SerializedName("d")
	Boolean isDefault;

	boolean enabled = true;

	public String getIp() {
		return ip;
	}

	public Integer getPlayerCount() {
		return playerCount;
	}

	public Integer getPort() {
		return port;
	}

	public Integer getSlotLimit() {
		return slotLimit;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public String getName() {
		return name;
	}
}
