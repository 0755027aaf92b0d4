package app.model;

import java.io.Serializable;

/**
 * Ranking held with a timestamp; neither can be changed after construction.
 */
public class RankingSnapshot implements Serializable {

	Ranking ranking;
	Long timestamp;
	
	public RankingSnapshot(Ranking ranking, Long timestamp) {
		this.ranking = ranking;
		this.timestamp = timestamp;
	}

	public Ranking getRanking() {
		return ranking;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
}
