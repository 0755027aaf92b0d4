package app.json;

/**
 * What the JSON of a player always carries, whatever the screen shows it in: id, name, photo,
 * country, and the level worked out from its points.
 */
public interface PlayerInfo {

	Integer getId();

	String getNombre();

	String getFoto();

	String getCountryCode();

	/**
	 * Recomputes the level from the points already read; call it again after they change.
	 */
	void updateLevel();
}
