/*
 * Holds one GameSummary in a public field that callers can reassign.
 */
package model;

import app.game.GameSummary;

public class ConfigRef {
	public GameSummary config;

	public ConfigRef(GameSummary config) {
		this.config = config;
	}
}
