package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of a list of games together with the number of games available.
 */
public class GameSnapshot implements Serializable {
	
	@SerializedName("ds")
	protected List<Game> games;
	
	@SerializedName("c")
	protected long count;

	public long getCount() {
		return count;
	}

	public List<Game> getGames() {
		return games;
	}

}
