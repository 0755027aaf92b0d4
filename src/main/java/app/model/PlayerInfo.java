/*
 * Gson payload with a player's id, name and photo, copied from a Player by the constructor through
 * getNombre and getFoto. Game.buildSubmission uses it as the player part of a RoundResult.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PlayerInfo
{
	@SerializedName("nombre")
	protected String name;
	
	@SerializedName("foto")
	protected String photo;
	
	@SerializedName("id")
	protected Integer id;
	
	public PlayerInfo(Player player) {
		setId(player.getId());
		setName(player.getNombre());
		setPhoto(player.getFoto());
	}

	public String getPhoto() {
		return photo;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
