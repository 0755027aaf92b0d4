/*
 * Word with an id, points, text and note under short JSON keys, plus accepted and player fields.
 * Those two have no annotation, so Gson uses their field names. Game.applyValidations places only
 * accepted words on tables, and Game links words to players by comparing points with a player id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidatedWord implements Serializable 
{
	public static String NORMAL_CODE = "N";
	public static String PENDING_CODE = "P";
	
	@SerializedName("id")
	protected Long id;
	
	@SerializedName("j")
	protected Integer points;
	
	@SerializedName("t")
	protected String text;
	
	@SerializedName("m")
	protected String note;
	
	protected boolean accepted;
	
	protected Player player;
	
	public ValidatedWord()
	{
		
	}
	
	/**
	 * Copies id, text, note and points from the entry; accepted starts false and player null.
	 */
	public ValidatedWord(WordEntry entry)
	{
		setPoints(entry.getPoints());
		setNote(entry.getNote());
		setId(entry.getId());
		setText(entry.getText());
	}

	public Player getPlayer() {
		return player;
	}

	public Integer getPoints() {
		return points;
	}

	public String getNote() {
		return note;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public Long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public void setNote(String message) {
		this.note = message;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}
}
