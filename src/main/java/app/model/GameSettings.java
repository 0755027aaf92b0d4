/*
 * Gson model of a game's settings: player count, language, letters, rounds, categories, round
 * duration and a status, plus an embedded Game as the challenge. The JSON keys are the names in
 * the annotations.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameSettings implements Serializable
{
	@SerializedName("cantJug")
	protected Integer playerCount;
	
	@SerializedName("idioma")
	protected Language language;
	
	@SerializedName("letras")
	protected String letters;
	
	@SerializedName("rondas")
	protected Integer rounds;
	
	@SerializedName("categorias")
	protected List<Category> categories;
	
	/**
	 * The only field with a setter, so the embedded game can be swapped after parsing.
	 */
	@SerializedName("desafio")
	protected Game challenge;
	
	@SerializedName("estado")
	protected Integer status;
	
	@SerializedName("durRonda")
	protected Integer roundDuration;

	public Integer getPlayerCount() {
		return playerCount;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public Game getChallenge() {
		return challenge;
	}

	public Integer getRoundDuration() {
		return roundDuration;
	}

	public Integer getStatus() {
		return status;
	}

	public Language getLanguage() {
		return language;
	}

	public String getLetters() {
		return letters;
	}

	public Integer getRounds() {
		return rounds;
	}
	
	public void setChallenge(Game game) {
		this.challenge = game;
	}
	
}
