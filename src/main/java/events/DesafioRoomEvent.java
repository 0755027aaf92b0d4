package events;

import app.model.RoomInfo;

/**
 * The server's reply about one challenge, as RoomInfo. Nobody subscribes to this type itself, only
 * to its subclasses.
 */
public abstract class DesafioRoomEvent {
	private final RoomInfo challenge;

	/**
	 * Protected, so only the status-specific subclasses are created and posted.
	 */
	protected DesafioRoomEvent(RoomInfo challenge) {
		this.challenge = challenge;
	}

	public RoomInfo getChallenge() {
		return challenge;
	}
}
