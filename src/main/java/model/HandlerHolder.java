/*
 * Holds one PlayerState in a protected field, so subclasses can reach it directly.
 */
package model;

import app.game.PlayerState;

public class HandlerHolder {
	protected PlayerState handler;

	public HandlerHolder(PlayerState handler) {
		this.handler = handler;
	}

	/**
	 * @return the handler
	 */
	public PlayerState getHandler() {
		return handler;
	}
}
