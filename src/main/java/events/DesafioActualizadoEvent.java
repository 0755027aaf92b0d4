package events;

import app.model.Game;

/**
 * A challenge was reloaded from the server and updated in the local store.
 */
public class DesafioActualizadoEvent {
	private final Game challenge;

	/**
	 * challenge is the Game just reloaded from the server and stored locally.
	 */
	public DesafioActualizadoEvent(Game challenge) {
		this.challenge = challenge;
	}
}
