/*
 * Pairs a PlayerState with a PointsEntry. Both fields are private, have only getters, and keep the
 * values given to the constructor.
 */
package model;

import app.game.PlayerState;
import app.game.PointsEntry;

public class PairHolder {
	private PlayerState handler;
	private PointsEntry info;

	public PairHolder(PlayerState handler, PointsEntry info) {
		this.handler = handler;
		this.info = info;
	}

	public PlayerState getHandler() {
		return handler;
	}

	public PointsEntry getInfo() {
		return info;
	}
}
