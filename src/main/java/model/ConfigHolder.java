/*
 * Holds one RoundStats in a field that only code in this package can read.
 */
package model;

import app.game.RoundStats;

public class ConfigHolder {
	RoundStats config;

	public ConfigHolder(RoundStats config) {
		this.config = config;
	}
}
