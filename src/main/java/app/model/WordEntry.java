/*
 * Gson model that shares ValidatedWord's keys for id, text, note and points. The three-argument
 * constructor used by Game.buildSubmission leaves points null, and the no-arg one leaves all four
 * null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WordEntry implements Serializable
{
	@SerializedName("id")
	protected Long id;
	
	@SerializedName("t")
	protected String text;
	
	@SerializedName("m")
	protected String note;
	
	@SerializedName("j")
	protected Integer points;
	
	public WordEntry()
	{
		
	}
	
	public WordEntry(Long id,String text,String note) {
		this.id = id;
		this.text = text;
		this.note = note;
	}

	public Integer getPoints() {
		return points;
	}

	public String getNote() {
		return note;
	}

	public Long getId() {
		return id;
	}

	public String getText() {
		return text;
	}
	
	
}
