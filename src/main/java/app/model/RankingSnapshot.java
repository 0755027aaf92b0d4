/*
 * Pairs a LobbyConfig, held in a field named ranking, with a timestamp; both are fixed at
 * construction.
 */
package app.model;

import java.io.Serializable;

public class RankingSnapshot implements Serializable {

	LobbyConfig ranking;
	Long timestamp;
	
	public RankingSnapshot(LobbyConfig ranking, Long timestamp) {
		this.ranking = ranking;
		this.timestamp = timestamp;
	}

	public LobbyConfig getRanking() {
		return ranking;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
}
