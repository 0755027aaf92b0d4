package events;

import app.game.PlayerState;

/**
 * A player's entry into the live room, with the room's result code for it.
 */
public class SalaEnterEvent {
	private final PlayerState player;
	private final int code;

	/**
	 * code is the live room's result for this entry, carried as received.
	 */
	public SalaEnterEvent(PlayerState player, int code) {
		this.player = player;
		this.code = code;
	}

	public PlayerState getPlayer() {
		return player;
	}

	public int getCode() {
		return code;
	}
}
