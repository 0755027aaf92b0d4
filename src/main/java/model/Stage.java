/*
 * Bundles a PlayerState, a Category and a timeout in milliseconds. The fields are protected, so
 * subclasses such as TimedStage can read them directly. The constructor does no range check, so a
 * zero or negative timeout is kept as given.
 */
package model;

import app.game.PlayerState;
import app.model.Category;

public class Stage {
	protected PlayerState handler;
	protected Category runner;
	protected int timeoutMs;

	public Stage(PlayerState handler, Category runner, int timeoutMs) {
		this.handler = handler;
		this.runner = runner;
		this.timeoutMs = timeoutMs;
	}

	/**
	 * @return the runner
	 */
	public Category getRunner() {
		return this.runner;
	}

	/**
	 * @return the handler
	 */
	public PlayerState getHandler() {
		return this.handler;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeoutMs() {
		return this.timeoutMs;
	}
}
