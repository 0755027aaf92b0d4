/*
 * Holds a list of players with a caller-supplied timestamp. The timestamp can be reset after
 * construction through setTimestamp.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class PlayerBatch implements Serializable  {

	List<Player> players;
	Long timestamp;
	
	public PlayerBatch(List<Player> players, Long timestamp) {
		this.players = players;
		this.timestamp = timestamp;
	}

	public List<Player> getPlayers() {
		return players;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
}
