package events;

import app.model.RoomInfo;

/**
 * The challenge no longer exists on the server (status -2).
 */
public class DesafioInexistenteEvent extends DesafioRoomEvent {

	/**
	 * challenge is the server's RoomInfo reply that carried status -2.
	 */
	public DesafioInexistenteEvent(RoomInfo challenge) {
		super(challenge);
	}
}
