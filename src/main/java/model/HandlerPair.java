/*
 * Pairs two PlayerState values, first and second. Neither can be reassigned after construction,
 * and either may be null.
 */
package model;

import app.game.PlayerState;

public class HandlerPair {
	private final PlayerState first;
	private final PlayerState second;

	public HandlerPair(PlayerState first, PlayerState second) {
		this.first = first;
		this.second = second;
	}

	public PlayerState getFirst() {
		return first;
	}

	public PlayerState getSecond() {
		return second;
	}
}
