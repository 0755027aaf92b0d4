/*
 * Holds one PlayerState in a package-visible field that is also returned by its getter.
 */
package model;

import app.game.PlayerState;

public class HandlerWrapper {
	PlayerState handler;

	public HandlerWrapper(PlayerState handler) {
		this.handler = handler;
	}

	public PlayerState getHandler() {
		return handler;
	}
}
