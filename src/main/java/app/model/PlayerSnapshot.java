/*
 * Pairs one player with a caller-supplied timestamp, both fixed at construction.
 */
package app.model;

import java.io.Serializable;

public class PlayerSnapshot implements Serializable {

	Player player;
	Long timestamp;
	
	public PlayerSnapshot(Player player, Long timestamp) {
		this.player = player;
		this.timestamp = timestamp;
	}

	public Player getPlayer() {
		return player;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
	
}
