/*
 * Specialises Stage without adding state, passing all three values straight to Stage.
 */
package model;

import app.game.PlayerState;
import app.model.Category;

public class TimedStage extends Stage {
	public TimedStage(PlayerState handler, Category runner, int timeoutMs) {
		super(handler, runner, timeoutMs);
	}
}
