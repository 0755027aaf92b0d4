package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of a list of games together with the time value sent alongside it.
 */
public class GameSnapshot implements Serializable {
	
	@SerializedName("ds")
	protected List<Game> games;
	
	@SerializedName("c")
	protected long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public List<Game> getGames() {
		return games;
	}

}
