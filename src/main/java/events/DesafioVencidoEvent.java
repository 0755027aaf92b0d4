/*
 * Hands the expired challenge's RoomInfo to DesafioRoomEvent unchanged.
 */
package events;

import app.model.RoomInfo;

/**
 * The challenge expired (status 0).
 */
public class DesafioVencidoEvent extends DesafioRoomEvent {

	public DesafioVencidoEvent(RoomInfo challenge) {
		super(challenge);
	}
}
