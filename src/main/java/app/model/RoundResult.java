/*
 * Payload built by Game.buildSubmission; entries starts as an empty list so words can be appended
 * directly.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RoundResult
{
	@SerializedName("d")
	public long duration;
	
	@SerializedName("jugador")
	public PlayerInfo player;
	
	@SerializedName("cs")
	public List<WordEntry> entries = new ArrayList<WordEntry>();
}
