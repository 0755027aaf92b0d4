/*
 * Holds one PlayerState, set at construction and returned by its getter.
 */
package model;

import app.game.PlayerState;

public class HandlerBox {
	PlayerState handler;

	public HandlerBox(PlayerState handler) {
		this.handler = handler;
	}

	public PlayerState getHandler() {
		return handler;
	}
}
