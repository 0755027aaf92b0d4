package events;

import app.model.RoomInfo;

/**
 * The challenge can no longer be corrected (status -4).
 */
public class DesafioNoCorregibleEvent extends DesafioRoomEvent {

	/**
	 * challenge is the server's RoomInfo reply that carried status -4.
	 */
	public DesafioNoCorregibleEvent(RoomInfo challenge) {
		super(challenge);
	}
}
