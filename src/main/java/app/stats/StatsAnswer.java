package app.stats;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer typed for a category during a round: the word as it stood and the milliseconds since
 * the round began. A table of a challenge keeps them under "t".
 */
public class StatsAnswer implements Serializable {

	/**
	 * The short keys "p" and "t" are the stored form; renaming them stops stored tables from
	 * reading back.
	 */
	@SerializedName("p")
	protected String word;

	@SerializedName("t")
	protected long time;

	public StatsAnswer(String word, long time) {
		this.word = word;
		this.time = time;
	}

	public String getWord() {
		return word;
	}

	public long getTime() {
		return time;
	}
}
